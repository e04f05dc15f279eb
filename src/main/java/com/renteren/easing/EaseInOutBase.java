/*
 * Maps an animation progress value to an eased value by splitting the 0..1 range at the ease-in
 * fraction. Below the split, easeIn is applied to the rescaled input and its output is scaled into
 * 0..fraction. Above it, easeOut is scaled into fraction..1. Subclasses override the two hooks;
 * with the identity defaults the result stays linear.
 */
package com.renteren.easing;

public class EaseInOutBase implements IEaser {

	private float easeInFraction = .5f;
	
	public EaseInOutBase(float startFraction) {
		easeInFraction = startFraction;
	}
	
	public EaseInOutBase() {
		this(.5f);
	}
	
	@Override
	public float ease(float pAlpha) {
		
		float easeInFraction = this.easeInFraction;
		float easeOutFraction =  1.0f - this.easeInFraction;
		
		float result;
			
		// A zero fraction skips this branch, which avoids dividing by zero. Example: fraction .5
		// and alpha .25 give .5 * easeIn(.5).
		if ((pAlpha <= easeInFraction) && (easeInFraction > 0))
		{
			result = easeInFraction * easeIn(pAlpha/easeInFraction);
		}
		else
		{						
			// Rescales the remaining span to 0..1, so alpha .75 with fraction .5 gives .5.
			float eapar = ((pAlpha - this.easeInFraction) / easeOutFraction);						
			result = this.easeInFraction + easeOut(eapar)*easeOutFraction; 
		}
		
		return result;		

	}

	public void setEaseInFraction(float easeInFraction) {
		this.easeInFraction = easeInFraction;
	}
	
	public float getEaseInFraction() {
		return this.easeInFraction;
	}	
	
	protected float easeIn(float pAlpha) {
		return pAlpha;
	}

	protected float easeOut(float pAlpha) {
		return pAlpha;
	}

}
