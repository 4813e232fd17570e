/*
 * Animates rings by having onDraw reschedule itself about every 16 ms. Each frame may add a start
 * time, then draws every live ring from its age: the radius grows and the alpha falls, and rings
 * past DURATION are dropped. start and stopImmediately only flip isRunning or clear the list. The
 * loop ends once the view is not running and no rings remain.
 */
package com.gartavan.aiyou.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 扩散圆: rings that spread from the centre to the edge of the view and fade out, a new ring
 * every SPEED ms while started.
 */
public class DiffuseView extends View {

	/* 每个圆从出现到消失的时间 */
	private static final long DURATION = 3000;
	/* 两个圆出现的间隔 */
	private static final long SPEED = 750;
	/* 圆的起始半径占最大半径的比例 */
	private static final float START_RATIO = 0.2f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Interpolator interpolator = new LinearInterpolator();
	/* 每个圆的出现时间 */
	private final List<Long> circleStartTimes = new ArrayList<Long>();
	private long lastCreateTime;
	private boolean isRunning = false;

	public DiffuseView(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
	}

	public DiffuseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setStyle(Paint.Style style) {
		paint.setStyle(style);
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void start() {
		if (!isRunning) {
			isRunning = true;
			// Setting lastCreateTime to 0 means uptime minus 0 is already past SPEED, so the first
			// frame after start adds a ring at once.
			lastCreateTime = 0;
			invalidate();
		}
	}

	/**
	 * Stops at once: the rings on screen go too.
	 */
	public void stopImmediately() {
		isRunning = false;
		circleStartTimes.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		// New rings appear at most once per SPEED, on frame boundaries. With DURATION / SPEED = 4,
		// about four rings are alive at once.
		if (isRunning && now - lastCreateTime >= SPEED) {
			circleStartTimes.add(now);
			lastCreateTime = now;
		}
		// Half the shorter side keeps each ring inside the view. For a 200 by 300 view the maximum
		// radius is 100.
		float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
		int colorAlpha = Color.alpha(paint.getColor());
		Iterator<Long> iterator = circleStartTimes.iterator();
		while (iterator.hasNext()) {
			// The fraction is the ring's age over its life. Worked example: a ring 1500 ms old
			// gives 0.5, the linear interpolator returns 0.5, the radius is 100 * (0.2 + 0.8 *
			// 0.5) = 60, and the alpha is 255 * 0.5 = 127.
			float fraction = (now - iterator.next()) / (float) DURATION;
			if (fraction >= 1f) {
				iterator.remove();
				continue;
			}
			float value = interpolator.getInterpolation(fraction);
			paint.setAlpha((int) (colorAlpha * (1f - value)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
					maxRadius * (START_RATIO + (1f - START_RATIO) * value), paint);
			// Restores the base alpha so the next ring, and the next frame's Color.alpha read,
			// start from the configured colour rather than a faded one.
			paint.setAlpha(colorAlpha);
		}
		if (isRunning || !circleStartTimes.isEmpty()) {
			postInvalidateDelayed(16);
		}
	}
}
