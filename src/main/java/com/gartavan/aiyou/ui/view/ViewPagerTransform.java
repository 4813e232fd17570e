package com.gartavan.aiyou.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager showing its pages as cards: the page in the middle at full size, the pages beside it
 * shrunk and dimmed (they show when the layout gives the pager side padding and
 * clipToPadding="false").
 */
public class ViewPagerTransform extends ViewPager {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.6f;

	public ViewPagerTransform(Context context) {
		super(context);
		init();
	}

	public ViewPagerTransform(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setPageTransformer(false, new CardTransformer());
	}

	private class CardTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View page, float position) {
			// ViewPager counts position from the left edge, padding included; taken from the
			// left padding, 0 is the page in the middle and -1/1 the pages beside it
			int clientWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
			if (clientWidth > 0) {
				position -= (float) getPaddingLeft() / clientWidth;
			}
			float distance = Math.min(1f, Math.abs(position));
			float scale = 1f - distance * (1f - MIN_SCALE);
			page.setScaleX(scale);
			page.setScaleY(scale);
			page.setAlpha(1f - distance * (1f - MIN_ALPHA));
		}
	}
}
