package com.renteren.opengl;

import java.util.ArrayList;

/**
 * A mesh without geometry of its own that draws its children inside its transform.
 */
public class Group extends Mesh {

	protected final ArrayList<Mesh> children = new ArrayList<Mesh>();

	public void add(Mesh mesh) {
		children.add(mesh);
	}

	@Override
	public void draw(float[] projMatrix, float[] viewMatrix, boolean reflectionDrawing) {
		if (!visible) return;

		if (drawOnlyToReflection && !reflectionDrawing) {
			return;
		}

		// The children see the caller's view matrix with this group's transform applied; the
		// caller gets its matrix back unchanged.
		matrixStack.pushMatrix(viewMatrix);
		translateViewMatrix(viewMatrix, reflectionDrawing);

		for (Mesh child : children) {
			child.draw(projMatrix, viewMatrix, reflectionDrawing);
		}

		matrixStack.popMatrix(viewMatrix);
	}
}
