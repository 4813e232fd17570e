/*
 * Horizontal LinearLayoutManager that treats the card whose centre is closest to the centre of the
 * padded area as the active card. Its smooth scroll puts the target card in the middle instead of
 * just bringing it into view. CardSnapHelper uses getActiveCardPosition to decide where scrolling
 * settles.
 */
package com.gartavan.aiyou.ui.view.cardslider;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向排开的卡片，离中线最近的一张是当前卡片；滚到某张卡片时让它停在正中。
 * 可以在布局里用 app:layoutManager 指定。
 */
public class CardSliderLayoutManager extends LinearLayoutManager {

	public CardSliderLayoutManager(Context context) {
		super(context, HORIZONTAL, false);
	}

	/**
	 * Layout constructor. It ignores the attributes and always lays out horizontally, in normal
	 * order.
	 */
	public CardSliderLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, HORIZONTAL, false);
	}

	/** 中心离列表中线最近的卡片的位置，没有卡片时为 RecyclerView.NO_POSITION */
	public int getActiveCardPosition() {
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int result = RecyclerView.NO_POSITION;
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Decorated edges include item decorations. On a tie the earlier child is kept,
			// because only a strictly smaller distance replaces the best one.
			int childCenter = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2;
			int distance = Math.abs(childCenter - center);
			if (distance < best) {
				best = distance;
				result = getPosition(child);
			}
		}
		return result;
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
			@Override
			public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
				// Returns the shift that moves the view's centre onto the box centre. For a box of
				// 0..1000 and a view at 600..900 it returns 500 - 750 = -250.
				return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
			}
		};
		scroller.setTargetPosition(position);
		startSmoothScroll(scroller);
	}
}
