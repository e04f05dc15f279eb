/*
 * Holds a named vertex attribute as a flat float array plus its components per vertex. It derives
 * the vertex count and byte sizes from these, at four bytes per float.
 */
package com.renteren.opengl;

public class VertexShaderAttribute {

	protected static final int FLOAT_SIZE_BYTES = 4;

	private String name;
	private float[] data;
	private int components;

	public VertexShaderAttribute(String name, int components, float[] data) {
		this.name = name;
		this.components = components;
		this.data = data;
	}

	public int getComponentByteSize() {
		return this.components * FLOAT_SIZE_BYTES;
	}

	public int getItemCount() {
		// Example: 12 floats with 3 components give 4 items, while 10 floats with 3 components
		// throw.
		if (this.data.length % this.components > 0) {
			throw new RuntimeException("[VertexShaderAttribute] incorrect data/components size.");
		}

		return this.data.length / this.components;
	}

	public int getDataByteSize() {
		return this.data.length * FLOAT_SIZE_BYTES;
	}

	public String getName() {
		return this.name;
	}

	public float[] getData() {
		return this.data;
	}

	public int getComponents() {
		return this.components;
	}
}
