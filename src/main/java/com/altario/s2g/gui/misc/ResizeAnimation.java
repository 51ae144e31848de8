/*
 * Animates a view's layout width and height linearly from their current layout-params values to
 * the given targets. It requests a new layout on every frame.
 */
package com.altario.s2g.gui.misc;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
	int startHeight;
	int heightDelta;
	int startWidth;
	int widthDelta;
	View target;
	int targetHeight;
	int targetWidth;

	public ResizeAnimation(View v, int targetWidth, int targetHeight) {
		target = v;
		startWidth = v.getLayoutParams().width;
		this.targetWidth = targetWidth;
		// Start values are read once here, so the delta is fixed; e.g. width 200 to target 50
		// gives -150, and at time 0.4 the width is 200 + (int)(-60) = 140.
		widthDelta = this.targetWidth - startWidth;

		// MATCH_PARENT or WRAP_CONTENT in the params are used as the start value as-is, since they
		// are just negative constants.
		startHeight = v.getLayoutParams().height;
		this.targetHeight = targetHeight;
		heightDelta = this.targetHeight - startHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		target.getLayoutParams().width = startWidth
				+ (int) (widthDelta * interpolatedTime);
		target.getLayoutParams().height = startHeight
				+ (int) (heightDelta * interpolatedTime);
		target.requestLayout();

	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		
		
	}

	/**
	 * Returning true tells the framework the bounds change, since size is altered through layout
	 * params rather than the transformation.
	 */
	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
