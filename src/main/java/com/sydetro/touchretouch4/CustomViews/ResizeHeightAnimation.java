/*
 * Animates a view's layout height from one pixel value to another over the platform's short
 * animation time, easing out with a decelerating curve.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class ResizeHeightAnimation extends Animation {

	private View view;
	private int from;
	private int to;

	public ResizeHeightAnimation(View view, int from, int to) {
		super();
		this.view = view;
		this.from = from;
		this.to = to;

		setDuration( view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime) );
		setInterpolator(new DecelerateInterpolator());
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		// Linear between the two ends: from 100 to 300 at time 0.5 gives 200. At the very end it
		// uses the target value directly.
		final int newHeight = (interpolatedTime == 1) ? 
				to : from + (int) ((to - from) * interpolatedTime);

		// Writes straight into the existing layout params, so the view must already have them.
		view.getLayoutParams().height = newHeight;
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
