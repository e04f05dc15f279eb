/*
 * Contract for mapping a progress value pAlpha to an eased progress value.
 */
package com.renteren.easing;

public interface IEaser {
	
	float ease(float pAlpha);

}
