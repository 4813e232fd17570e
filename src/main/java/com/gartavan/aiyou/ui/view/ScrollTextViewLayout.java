/*
 * Wraps one centred MyTextView and a self-reposting Runnable. setTextArray shows the first line
 * without animation. While the Runnable is scheduled, it advances the index every SHOW_TIME ms and
 * animates the new line in. setViewVisible(false) and detaching from the window both cancel it.
 */
package com.gartavan.aiyou.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 垂直滚动的文字: shows the lines of setTextArray one after another, each sliding up into place,
 * while setViewVisible(true); after the last line it starts again from the first.
 */
public class ScrollTextViewLayout extends FrameLayout {

	/* 每行显示的时间 */
	private static final long SHOW_TIME = 2500;
	/**
	 * Because this is shorter than SHOW_TIME, each line's entrance finishes before the next line
	 * starts.
	 */
	private static final long ANIM_TIME = 500;

	private final TextView textView;
	private String[] textArray;
	private int currentIndex = 0;

	private final Runnable nextTextRunnable = new Runnable() {
		@Override
		public void run() {
			if (textArray != null && textArray.length > 0) {
				// The index wraps around, so three lines run 0, 1, 2, 0 and so on.
				currentIndex = (currentIndex + 1) % textArray.length;
				showCurrentText(true);
			}
			// The Runnable reposts itself even while the array is empty or null. Only
			// removeCallbacks ends the loop.
			postDelayed(this, SHOW_TIME);
		}
	};

	public ScrollTextViewLayout(Context context) {
		this(context, null);
	}

	public ScrollTextViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		textView = new MyTextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setGravity(Gravity.CENTER);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setTextArray(String[] textArray) {
		this.textArray = textArray;
		// Resetting the index leaves the scheduled Runnable alone, so if it is running, its next
		// tick shows index 1.
		currentIndex = 0;
		showCurrentText(false);
	}

	/**
	 * true starts the scrolling, false stops it.
	 */
	public void setViewVisible(boolean visible) {
		// Removing the Runnable first keeps repeated true calls from stacking two loops, which
		// would advance the lines twice as often.
		removeCallbacks(nextTextRunnable);
		if (visible) {
			postDelayed(nextTextRunnable, SHOW_TIME);
		}
	}

	private void showCurrentText(boolean animate) {
		if (textArray == null || textArray.length == 0) {
			textView.setText("");
			return;
		}
		textView.setText(textArray[currentIndex]);
		if (animate) {
			AnimationSet set = new AnimationSet(true);
			// The text starts one of its own heights lower and rises into place while fading in
			// from 0 to 1.
			set.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1f,
					TranslateAnimation.RELATIVE_TO_SELF, 0));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.setDuration(ANIM_TIME);
			textView.startAnimation(set);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the pending Runnable here stops the loop from running on after the view leaves
		// the window.
		removeCallbacks(nextTextRunnable);
		super.onDetachedFromWindow();
	}
}
