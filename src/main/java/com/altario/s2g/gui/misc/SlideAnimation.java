/*
 * Builds the four horizontal TranslateAnimations used to slide views in and out, all with one
 * duration and an accelerating curve.
 */
package com.altario.s2g.gui.misc;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Horizontal slides for a ViewFlipper: the next view comes in from one side while the current one
 * leaves through the other. Each call returns a new animation, since a flipper keeps the one it
 * is given.
 */
public class SlideAnimation {
	/**
	 * Milliseconds, as setDuration expects.
	 */
	private static final long DURATION = 350;

	public static Animation inFromRight() {
		// From one parent width to the right (1.0) to the view's resting place (0.0).
		return slide(1.0f, 0.0f);
	}

	public static Animation outToLeft() {
		return slide(0.0f, -1.0f);
	}

	public static Animation inFromLeft() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToRight() {
		return slide(0.0f, 1.0f);
	}

	/**
	 * The offsets are fractions of the parent's width; the view keeps its vertical place.
	 */
	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION);
		// Accelerating: the slide starts slowly and is fastest as it ends.
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}
