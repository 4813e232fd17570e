/*
 * Draws a single light-blue arc clockwise from 12 o'clock over the progress percentage of 360
 * degrees, with no background ring. The arc sits inside the largest centered square of the view,
 * and setProgress stores the value and redraws.
 */
package com.gartavan.aiyou.ui.view.seekbar.within;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 内圈的播放进度环：在控件内从顶部顺时针画出进度（0~100）。
 */
public class CircleSeekBar extends View {

	private int mProgress;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private float mStrokeWidth;

	public CircleSeekBar(Context context) {
		this(context, null);
	}

	public CircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke is 3 dp, converted to pixels through the display density.
		mStrokeWidth = 3 * getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setColor(0xFF4FC3F7);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the stroke is inset on each side so the line is not clipped. For example, a 60 x 60
		// view with a 6 px stroke uses the oval (3, 3, 57, 57).
		float half = mStrokeWidth / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		mOval.set(left, top, left + size - mStrokeWidth, top + size - mStrokeWidth);
		// Multiplying by 360f keeps the sweep in floating point, so progress 33 gives 118.8
		// degrees instead of a truncated value.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
	}
}
