/*
 * Draws a handle at the view's centre and a ring of target drawables around it, and turns touches
 * into OnTriggerListener calls. A down on the handle grabs it. Moves then drag the handle within
 * the ring and mark the target under the finger, and an up fires onTrigger for that target. While
 * targets are shown at rest, a down and up on the same target fires it without grabbing. ping
 * animates mPingFraction from 0 to 1 to draw a ring that grows outward.
 */
package com.gartavan.aiyou.ui.view.glowpadview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gartavan.aiyou.R;

/**
 * 中间一个圆形把手，四周一圈目标（布局里 app:targetDrawables 给出的图片数组）。
 * 把手拖到某个目标上松开，或直接点一个目标，都会触发该目标。
 */
public class GlowPadView extends View {

	public interface OnTriggerListener {
		void onGrabbed(View v, int handle);

		void onReleased(View v, int handle);

		void onTrigger(View v, int target);

		void onGrabbedStateChange(View v, int handle);

		void onFinishFinalAnimation();
	}

	private static final int NO_HANDLE = 0;
	private static final int CENTER_HANDLE = 1;

	private OnTriggerListener mListener;
	/**
	 * Parallel to mTargets. Where the resource array has no resource, the id is 0 and the drawable
	 * is null. Such slots are skipped in hit tests and drawing but still take up an angle on the
	 * ring.
	 */
	private int[] mTargetResIds = new int[0];
	private Drawable[] mTargets = new Drawable[0];
	private boolean mShowTargetsOnIdle;

	private boolean mGrabbed;
	/** 把手相对中心的偏移 */
	private float mHandleX;
	private float mHandleY;
	/**
	 * -1 means no target is under the dragged handle.
	 */
	private int mActiveTarget = -1;
	/**
	 * Target that the finger went down on without grabbing the handle, or -1.
	 */
	private int mDownTarget = -1;
	/**
	 * 1 means no ping is showing. ping animates the value from 0 up to 1.
	 */
	private float mPingFraction = 1f;
	private ValueAnimator mPingAnimator;

	private float mHandleRadius;
	private float mTargetHalfSize;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GlowPadView(Context context) {
		this(context, null);
	}

	public GlowPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mHandleRadius = 32 * density;
		// Default half-size of a target. The loop below raises it to half the largest intrinsic
		// side of any target, so a 72 x 64 px drawable makes it 36 px if that is more than 28 dp.
		mTargetHalfSize = 28 * density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GlowPadView);
		int arrayId = a.getResourceId(R.styleable.GlowPadView_targetDrawables, 0);
		a.recycle();
		if (arrayId != 0) {
			TypedArray targets = getResources().obtainTypedArray(arrayId);
			mTargetResIds = new int[targets.length()];
			mTargets = new Drawable[targets.length()];
			for (int i = 0; i < mTargets.length; i++) {
				mTargetResIds[i] = targets.getResourceId(i, 0);
				if (mTargetResIds[i] != 0) {
					mTargets[i] = getResources().getDrawable(mTargetResIds[i]);
					mTargetHalfSize = Math.max(mTargetHalfSize,
							Math.max(mTargets[i].getIntrinsicWidth(), mTargets[i].getIntrinsicHeight()) / 2f);
				}
			}
			targets.recycle();
		}
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		mListener = listener;
	}

	/** 没有抓住把手时也显示目标 */
	public void setShowTargetsOnIdle(boolean show) {
		mShowTargetsOnIdle = show;
		invalidate();
	}

	/** 第 target 个目标的图片资源 id（@null 的位置为 0） */
	public int getResourceIdForTarget(int target) {
		return mTargetResIds[target];
	}

	/** 从把手向外扩散一圈波纹，提示可以拖动 */
	public void ping() {
		// No ping while the handle is grabbed. A new ping cancels the running one, so only one
		// ring is drawn at a time.
		if (mGrabbed) {
			return;
		}
		if (mPingAnimator != null) {
			mPingAnimator.cancel();
		}
		mPingAnimator = ValueAnimator.ofFloat(0f, 1f);
		mPingAnimator.setDuration(1000);
		mPingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPingFraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mPingAnimator.start();
	}

	private float ringRadius() {
		// Targets sit on a circle inset by mTargetHalfSize so that they stay inside the view. A
		// 600 x 800 view with a half-size of 84 gives a radius of 300 - 84 = 216.
		return Math.min(getWidth(), getHeight()) / 2f - mTargetHalfSize;
	}

	private float targetX(int i) {
		// Target i sits at angle 2πi/n, counter-clockwise from the right, so four targets land
		// right, top, left and bottom. targetY subtracts the sine because screen Y grows downward.
		return getWidth() / 2f + ringRadius() * (float) Math.cos(2 * Math.PI * i / mTargets.length);
	}

	private float targetY(int i) {
		return getHeight() / 2f - ringRadius() * (float) Math.sin(2 * Math.PI * i / mTargets.length);
	}

	private int targetAt(float x, float y) {
		for (int i = 0; i < mTargets.length; i++) {
			// The first target whose centre lies within mTargetHalfSize of the point is returned.
			if (mTargets[i] != null && Math.hypot(x - targetX(i), y - targetY(i)) <= mTargetHalfSize) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float ring = ringRadius();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		// The ping ring grows from the handle's edge out to the target ring while it fades. At
		// fraction 0.5 its alpha is 127 and its radius is halfway between the two.
		if (mPingFraction < 1f) {
			mPaint.setColor(0xFFFFFFFF);
			mPaint.setAlpha((int) (255 * (1 - mPingFraction)));
			canvas.drawCircle(cx, cy, mHandleRadius + (ring - mHandleRadius) * mPingFraction, mPaint);
		}
		if (mGrabbed || mShowTargetsOnIdle) {
			mPaint.setColor(0x66FFFFFF);
			canvas.drawCircle(cx, cy, ring, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < mTargets.length; i++) {
				if (mTargets[i] == null) {
					continue;
				}
				int x = (int) targetX(i);
				int y = (int) targetY(i);
				// Only the target under a dragged handle gets a filled circle behind its drawable.
				if (i == mActiveTarget) {
					mPaint.setColor(0x66FFFFFF);
					canvas.drawCircle(x, y, mTargetHalfSize, mPaint);
				}
				int half = (int) mTargetHalfSize;
				mTargets[i].setBounds(x - half, y - half, x + half, y + half);
				mTargets[i].draw(canvas);
			}
		}
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xCCFFFFFF);
		// The handle is drawn last so that it stays on top of the targets.
		canvas.drawCircle(cx + mHandleX, cy + mHandleY, mHandleRadius, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		float dx = x - getWidth() / 2f;
		float dy = y - getHeight() / 2f;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownTarget = -1;
			// Only a down within mHandleRadius of the centre grabs the handle. Returning false on
			// a miss means this view receives no more events from that gesture.
			if (Math.hypot(dx, dy) <= mHandleRadius) {
				mGrabbed = true;
				if (mListener != null) {
					mListener.onGrabbed(this, CENTER_HANDLE);
					mListener.onGrabbedStateChange(this, CENTER_HANDLE);
				}
			} else {
				// 目标显示着时才能直接点
				mDownTarget = mShowTargetsOnIdle ? targetAt(x, y) : -1;
				if (mDownTarget < 0) {
					return false;
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mGrabbed) {
				// 把手跟着手指，但不超出目标所在的圆
				float distance = (float) Math.hypot(dx, dy);
				// Keeps the handle inside the ring: a finger 400 px from the centre with a ring of
				// 200 px halves the offset. mActiveTarget still uses the raw finger point.
				float scale = distance > ringRadius() ? ringRadius() / distance : 1f;
				mHandleX = dx * scale;
				mHandleY = dy * scale;
				mActiveTarget = targetAt(x, y);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
			int target = -1;
			// When grabbed, the target is whatever was active at the last move. A tap counts only
			// if the finger is lifted on the same target it went down on.
			if (mGrabbed) {
				target = mActiveTarget;
			} else if (mDownTarget >= 0 && targetAt(x, y) == mDownTarget) {
				target = mDownTarget;
			}
			// State is reset and redrawn before any listener runs.
			boolean wasGrabbed = mGrabbed;
			mGrabbed = false;
			mHandleX = 0;
			mHandleY = 0;
			mActiveTarget = -1;
			mDownTarget = -1;
			invalidate();
			// onTrigger fires only on UP, never on CANCEL. onFinishFinalAnimation follows each up
			// or cancel whenever a listener is set.
			if (mListener != null) {
				if (wasGrabbed) {
					mListener.onReleased(this, CENTER_HANDLE);
					mListener.onGrabbedStateChange(this, NO_HANDLE);
				}
				if (up && target >= 0) {
					mListener.onTrigger(this, target);
				}
				mListener.onFinishFinalAnimation();
			}
			return true;
		default:
			return true;
		}
	}
}
