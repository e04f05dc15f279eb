/*
 * Replaces the base split with a speed profile: constant acceleration, then cruise, then constant
 * deceleration. The cruise speed runRate is chosen so the distance covered is 1.
 */
package com.renteren.easing;

public class Linear extends EaseInOutBase {

	private float easeOutFraction;
	
	public Linear(float easeInFraction, float easeOutFraction) {
		super();
		
		setEaseInFraction(easeInFraction);
		setEaseOutFraction(easeOutFraction);
		
	}

	public Linear() {
		this(0, 0);
	}
	
	private void setEaseOutFraction(float easeOutFraction) {
		this.easeOutFraction = easeOutFraction;
	}
	
	private float getEaseOutFraction() {
		return easeOutFraction;
	}

	@Override
	public float ease(float pAlpha) {
		
		// With both fractions zero, the input passes through unchanged and no division by a zero
		// fraction happens.
		if (getEaseInFraction() == 0 && getEaseOutFraction() == 0) {
			return pAlpha;
		} else {
		
			float location;
			// Example: in .2 and out .2 give 1/(1-.1-.1) = 1.25. Alpha .1 then maps to
			// .1*1.25*.5/2 = .03125, and alpha 1 maps to (.7+.1)*1.25 = 1.
			float runRate = 1/(1-getEaseInFraction()/2-easeOutFraction/2);
			
			if (pAlpha < getEaseInFraction()) {
				location = pAlpha*runRate*(pAlpha/getEaseInFraction())/2;
			} else if (pAlpha > (1-easeOutFraction)) {
				float decTime = pAlpha-(1-easeOutFraction);
				float decProportion = decTime/easeOutFraction;
				location = (1-getEaseInFraction()/2-easeOutFraction+(2-decProportion)*(decTime)/2)*runRate;
			} else {
				location = (pAlpha-getEaseInFraction()/2)*runRate;
			}		
			
			return location;
		}
	}
		
}
