/*
 * Clips the drawing to a circle. Each onDraw rebuilds the circle path from the current size, clips
 * the canvas to it, lets ImageView draw, then restores the canvas.
 */
package com.gartavan.aiyou.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image inside the largest circle centred in the view.
 */
public class RoundImageView extends ImageView {

	private final Path circlePath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Without the reset, the path would gather one circle per frame.
		circlePath.reset();
		// For a 120 by 80 view this gives a radius-40 circle at (60, 40), so the wider sides are
		// cropped.
		circlePath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circlePath);
		super.onDraw(canvas);
		// Restoring stops the clip from affecting anything drawn later on the same canvas.
		canvas.restore();
	}
}
