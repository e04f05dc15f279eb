/*
 * LIFO store of float matrices created lazily: push keeps a copy, and pop copies the newest one
 * back into the caller's array, failing on an empty stack or a length mismatch.
 */
package com.renteren.common;

import java.util.Stack;

public class MatrixStack {
	private Stack<float[]> stack;
	
	public void pushMatrix(float[] matrix) {
		genStack();
		stack.push(matrix.clone());
	}
	
	public void popMatrix(float[] matrix) {
		if(stack == null || stack.size() <= 0) throw new RuntimeException("MatrixStack push/pop mismatch");
		float[] m = stack.pop();
		if(m.length != matrix.length) throw new RuntimeException("MatrixStack push/pop size mismatch");
		
		for(int i=0; i<matrix.length; i++) matrix[i] = m[i];
	}
	
	private void genStack() {
		if(stack == null) stack = new Stack<float[]>();	
	}
}
