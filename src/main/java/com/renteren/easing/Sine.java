/*
 * Quarter-wave curves: easeIn is 1-cos(tπ/2) and easeOut is sin(tπ/2). Both run from 0 to 1, with
 * a soft start and a soft stop respectively.
 */
package com.renteren.easing;

public class Sine extends EaseInOutBase {


	public Sine() {
		this(.5f);
	}
	
	public Sine(float easeInFraction) {
			super(easeInFraction);
	}	
	
	@Override
	protected float easeIn(float pAlpha) {
		return (float)(1 - Math.cos(pAlpha * Math.PI / 2));
	}

	@Override
	protected float easeOut(float pAlpha) {
		return (float)(Math.sin(pAlpha * Math.PI / 2));
	}
}
