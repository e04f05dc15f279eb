/*
 * Callback that builds and returns a Mesh using the given context wrapper.
 */
package com.renteren.common;

import android.content.ContextWrapper;

import com.renteren.opengl.Mesh;

public interface MeshesPreparer {
	public Mesh prepareMeshes(ContextWrapper contextWrapper);
}
