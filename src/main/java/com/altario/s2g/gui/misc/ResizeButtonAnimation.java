/*
 * Width-only counterpart of ResizeAnimation: moves a view's layout-params width linearly from its
 * value at construction to a target, relayouting each frame; ItemAddedReceiver uses it to shrink
 * the add button to 0.
 */
package com.altario.s2g.gui.misc;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeButtonAnimation extends Animation {
	int startWidth;
	int widthDelta;
	View target;
	int targetWidth;

	public ResizeButtonAnimation(View v, int targetWidth) {
		target = v;
		startWidth = v.getLayoutParams().width;
		this.targetWidth = targetWidth;
		widthDelta = this.targetWidth - startWidth;

	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The cast truncates the change toward zero, so a shrinking width reaches its target only
		// at time 1; e.g. 120 at 0.99 gives 120 + (int)(-118.8) = 2.
		target.getLayoutParams().width = startWidth
				+ (int) (widthDelta * interpolatedTime);
		target.requestLayout();

	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);

	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
