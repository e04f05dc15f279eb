/*
 * Single-method contract for objects that Resetables resets together.
 */
package com.renteren.common;

public interface Resetable {
	public void reset();
}
