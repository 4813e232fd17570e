package com.gartavan.aiyou.ui.view.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * One full turn (0 to 360 degrees) about the centre of the view; duration, repeat and
 * interpolator are set by the caller.
 */
public class CustomRotateAnim extends Animation {

	private float pivotX;
	private float pivotY;

	/**
	 * A new animation each call, so each view turns on its own.
	 */
	public static CustomRotateAnim getCustomRotateAnim() {
		return new CustomRotateAnim();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		pivotX = width / 2f;
		pivotY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		t.getMatrix().setRotate(360f * interpolatedTime, pivotX, pivotY);
	}
}
