/*
 * Checks the easing curves' shared end points, how an in-out curve splits alpha at its ease-in
 * fraction, the piecewise Linear ramp, and Elastic's overshoot.
 */
package com.renteren.easing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EasingTest {

	@Test
	public void everyCurveStartsAtZeroAndEndsAtOne() {
		// Linear(.5, .5) is included so the ramp form must also hit 0 and 1.
		for (IEaser easer : new IEaser[] { new Sine(), new Exponential(), new Elastic(), new Linear(), new Linear(.5f, .5f) }) {
			String name = easer.getClass().getSimpleName();
			assertEquals(name, 0f, easer.ease(0), 1e-6f);
			assertEquals(name, 1f, easer.ease(1), 1e-6f);
		}
	}

	@Test
	public void inOutSplitsAtItsEaseInFraction() {
		// Exponential's halves: easeIn(0.5) = 0.25, easeOut(0.5) = 0.75.
		IEaser quarter = new Exponential(.25f);
		// At .125 alpha is half way through the .25 ease-in part: easeIn(.5) = .25 scaled by .25.
		// At .625 it is half way through the .75 ease-out part: .25 + .75 × easeOut(.5).
		assertEquals(.25f * .25f, quarter.ease(.125f), 1e-6f);
		assertEquals(.25f, quarter.ease(.25f), 1e-6f);
		assertEquals(.25f + .75f * .75f, quarter.ease(.625f), 1e-6f);

		// Without an ease-in part every alpha, 0 included, goes through easeOut.
		IEaser none = new Exponential(0);
		assertEquals(0f, none.ease(0), 0f);
		assertEquals(.75f, none.ease(.5f), 1e-6f);
	}

	@Test
	public void linearIsIdentityOrAcceleratesThenDecelerates() {
		assertEquals(.3f, new Linear().ease(.3f), 0f);

		// Peak speed 2: a quarter of the time covers 1/8, then 3/8 twice, then 1/8.
		IEaser ramp = new Linear(.5f, .5f);
		assertEquals(.125f, ramp.ease(.25f), 1e-6f);
		assertEquals(.5f, ramp.ease(.5f), 1e-6f);
		assertEquals(.875f, ramp.ease(.75f), 1e-6f);
	}

	@Test
	public void elasticOvershootsButStartsAndSettlesQuietly() {
		IEaser elastic = new Elastic();
		// The wave's envelope shrinks toward both ends.
		assertEquals(0f, elastic.ease(.02f), .01f);
		assertEquals(1f, elastic.ease(.98f), .01f);
		float min = 0, max = 1;
		// Samples the 99 inner points; min and max start at the end values, so both asserts need a
		// real overshoot.
		for (int i = 1; i < 100; i++) {
			float value = elastic.ease(i / 100f);
			min = Math.min(min, value);
			max = Math.max(max, value);
		}
		assertTrue("below 0: " + min, min < 0);
		assertTrue("above 1: " + max, max > 1);
	}
}
