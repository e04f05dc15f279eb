/*
 * Static registry that resets items in insertion order; an item added twice is reset twice, and
 * clearAll empties it.
 */
package com.renteren.common;

import java.util.ArrayList;

public class Resetables {
	private final static ArrayList<Resetable> resetables = new ArrayList<Resetable>();
	
	public static void add(Resetable item) {
		resetables.add(item);
	}
	
	public static void clearAll() {
		resetables.clear();
	}
	
	public static void resetAll() {
		for(Resetable item : resetables) item.reset();
	}
}
