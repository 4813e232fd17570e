/*
 * Snap helper that, with a CardSliderLayoutManager, settles on the view at its active card
 * position. Any other layout manager gets LinearSnapHelper's own choice.
 */
package com.gartavan.aiyou.ui.view.cardslider;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 滚动停下后把当前卡片（CardSliderLayoutManager.getActiveCardPosition）对齐到正中。
 */
public class CardSnapHelper extends LinearSnapHelper {

	@Override
	public View findSnapView(RecyclerView.LayoutManager layoutManager) {
		if (layoutManager instanceof CardSliderLayoutManager) {
			return layoutManager.findViewByPosition(((CardSliderLayoutManager) layoutManager).getActiveCardPosition());
		}
		return super.findSnapView(layoutManager);
	}
}
