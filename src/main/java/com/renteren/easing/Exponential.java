/*
 * Quadratic curves: easeIn is t² and easeOut is 1-(1-t)². The base class joins them into an
 * ease-in-out. The early returns pin the endpoint values.
 */
package com.renteren.easing;

public class Exponential extends EaseInOutBase {

	public Exponential(float easeInFraction) {
		super(easeInFraction);
	}

	public Exponential() {
		super(.5f);
	}	

	@Override
	protected float easeIn(float pAlpha) {
		
		if (pAlpha == 0) 
			return 0;
		
		return (float)Math.pow(pAlpha,2);
	}

	@Override
	protected float easeOut(float pAlpha) {
		
		if (pAlpha == 1f) 
			return 1f;			
		
		return (1-(float)Math.pow((1-pAlpha),2));
	}
	

}
