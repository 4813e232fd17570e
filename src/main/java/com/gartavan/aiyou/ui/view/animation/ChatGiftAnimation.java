/*
 * Plays a one-shot gift effect on a full overlay. start shows the bitmap in a centred ImageView
 * and runs a single AnimationSet on it: the image slides in, scales up with an overshoot, holds,
 * then fades out. The set's end listener hides the image, drops the bitmap and clears m_playing,
 * so callers can read m_playing to see whether the effect is still running.
 */
package com.gartavan.aiyou.ui.view.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 礼物动画: the gift image comes to the middle of this overlay (from below when sent, from above
 * when received), grows, stays a moment and fades out. m_playing is true while it plays.
 */
public class ChatGiftAnimation extends FrameLayout {

	/**
	 * The slide and the scale both last this long. The fade starts at MOVE_TIME + STAY_TIME = 1800
	 * ms, so one run takes 2300 ms in all.
	 */
	private static final long MOVE_TIME = 600;
	private static final long STAY_TIME = 1200;
	private static final long FADE_TIME = 500;

	/**
	 * Set true at the top of start and reset only by the end listener of the animation set.
	 */
	public boolean m_playing = false;

	private final ImageView giftImage;

	public ChatGiftAnimation(Context context) {
		this(context, null);
	}

	public ChatGiftAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		giftImage = new ImageView(context);
		giftImage.setVisibility(View.INVISIBLE);
		addView(giftImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * @param giftBitmap 礼物图片
	 * @param isSend     true: 自己送出的礼物(从下方进入), false: 收到的礼物(从上方进入)
	 */
	public void start(Bitmap giftBitmap, boolean isSend) {
		m_playing = true;
		giftImage.setImageBitmap(giftBitmap);
		giftImage.setVisibility(View.VISIBLE);

		// false keeps a separate interpolator for each child, which lets the overshoot apply to
		// the scale alone and not to the slide or the fade.
		AnimationSet set = new AnimationSet(false);
		// Only Y moves. It starts half the parent's height away from the laid-out centre (below
		// with 0.5 for a sent gift, above with -0.5 for a received one) and ends at offset 0. In a
		// 1000 px tall parent a sent gift starts 500 px below the centre.
		TranslateAnimation move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, isSend ? 0.5f : -0.5f,
				Animation.RELATIVE_TO_SELF, 0f);
		move.setDuration(MOVE_TIME);
		set.addAnimation(move);
		ScaleAnimation grow = new ScaleAnimation(0.3f, 1f, 0.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		grow.setDuration(MOVE_TIME);
		grow.setInterpolator(new OvershootInterpolator());
		set.addAnimation(grow);
		AlphaAnimation fade = new AlphaAnimation(1f, 0f);
		// The offset makes the fade wait until the slide and the hold are over, even though all
		// three children start together.
		fade.setStartOffset(MOVE_TIME + STAY_TIME);
		fade.setDuration(FADE_TIME);
		set.addAnimation(fade);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Setting the bitmap to null drops the view's reference to the caller's bitmap
				// once nothing is shown.
				giftImage.setVisibility(View.INVISIBLE);
				giftImage.setImageBitmap(null);
				m_playing = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		giftImage.startAnimation(set);
	}
}
