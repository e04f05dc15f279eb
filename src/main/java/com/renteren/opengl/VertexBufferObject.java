/*
 * Implements Disposable with an empty dispose, which does nothing.
 */
package com.renteren.opengl;

import com.renteren.common.Disposable;

public class VertexBufferObject implements Disposable {

	@Override
	public void dispose() {
	}
}
