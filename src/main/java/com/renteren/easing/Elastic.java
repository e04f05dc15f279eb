/*
 * Elastic curves swing past their target with a sine wave that fades at an exponential rate. A NaN
 * amplitude or period means the defaults: period .3 and amplitude 1. The amplitude/period
 * constructor keeps the default split of .5.
 */
package com.renteren.easing;

public class Elastic extends EaseInOutBase {

	private float wavePeriod = Float.NaN;
	private float waveAmplitude = Float.NaN;
	
	public Elastic() {
		super();
	}

	public Elastic(float easeInFraction)
	{
		super(easeInFraction);
	}
	
	public Elastic(float amplitude, float period) {
		this.waveAmplitude = amplitude;
		this.wavePeriod = period;
	}


	@Override
	protected float easeIn(float pAlpha) {
		float t = pAlpha;
		float b = 0;
		float c = 1;
		float d = 1;
		float a = waveAmplitude;
		float p = wavePeriod;
		float s;

		// Inputs 0 and 1 return exactly 0 and 1, so the wave term is skipped at the ends.
		if(t != 0){
			if((t /= d) == 1){
				b += c;
			} else {
				
				if(Float.valueOf(p).isNaN()){
					p = d * 0.3f;
				}
				// An amplitude below 1, or an unset one, becomes 1 with a quarter-period phase
				// shift. Otherwise the shift is p/(2π)·asin(1/a), which keeps the curve anchored
				// at its ends.
				if(Float.valueOf(a).isNaN() || a < Math.abs(c)){
					a = c;
					s = p / 4.0f;
				}else{
					s = (float) (p / (2 * Math.PI) * Math.asin (c/a));
				}

				// After this shift, 2^(10t) is 1 at the end and about .001 at the start.
				t-=1;

				b -= (float) (( a * Math.pow(2, 10 * t) * Math.sin( (t * d - s) * (2 * Math.PI) / (p) )));
			}
		}

		return b;
	}

	@Override
	protected float easeOut(float pAlpha) {
		float t = pAlpha;
		float b = 0;
		float c = 1;
		float d = 1;
		float a = waveAmplitude;
		float p = wavePeriod;
		float s;

		if(t != 0){
			if((t /= d) == 1){
				b += c;
			} else {
				if(Float.valueOf(p).isNaN()){
					p = d * 0.3f;
				}
				if(Float.valueOf(a).isNaN() || a < Math.abs(c)){
					a = c;
					s = p / 4.0f;
				}else{
					s = (float) (p / (2 * Math.PI) * Math.asin (c/a));
				}

				b += (float) (a * Math.pow(2, -10 * t) * Math.sin( (t * d - s) * (2 * Math.PI) / (p) ) + c);

			}
		}

		return b;
	}
}
