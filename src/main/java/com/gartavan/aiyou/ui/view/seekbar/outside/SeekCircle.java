/*
 * Draws a full gray ring and, on top of it, a pink arc that starts at 12 o'clock. The arc's sweep
 * is the progress percentage of 360 degrees, and both are drawn inside the largest centered square
 * that fits the view. setProgress stores the value and requests a redraw.
 */
package com.gartavan.aiyou.ui.view.seekbar.outside;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 外圈的录音进度环：沿控件边缘画一圈底色，从顶部顺时针画出进度（0~100）。
 */
public class SeekCircle extends View {

	private int mProgress;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private float mStrokeWidth;

	public SeekCircle(Context context) {
		this(context, null);
	}

	public SeekCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStrokeWidth = 4 * getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The oval is inset by half the stroke width so the centered stroke stays inside the
		// square. For example, a 100 x 80 view with a 12 px stroke gives the oval (16, 6, 84, 74).
		float half = mStrokeWidth / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		mOval.set(left, top, left + size - mStrokeWidth, top + size - mStrokeWidth);
		mPaint.setColor(0xFFE0E0E0);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(0xFFFF5A7E);
		// -90 degrees is 12 o'clock, so progress 25 sweeps 90 degrees to 3 o'clock. Progress is
		// not clamped here.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
	}
}
