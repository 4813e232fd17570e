/*
 * Abstract data source that CardSlidePanel reads to inflate, bind and hit-test its stacked cards.
 * setAdapter links the panel back to it, so notifyDataSetChanged can rerun the panel's refresh.
 */
package com.gartavan.aiyou.ui.view.cardpanel;

import android.graphics.Rect;
import android.view.View;

/**
 * CardSlidePanel 的数据源：卡片布局、数量、绑定，以及卡片上可以拖动的区域。
 */
public abstract class CardAdapter {

	private CardSlidePanel mPanel;

	/** 每张卡片的布局 */
	public abstract int getLayoutId();

	public abstract int getCount();

	/** 把第 index 项的数据填到卡片视图上 */
	public abstract void bindView(View view, int index);

	public abstract Object getItem(int index);

	/** 卡片上按下后可以拖动的区域，坐标相对于面板 */
	public abstract Rect obtainDraggableArea(View view);

	/** 数据变化后让面板重新绑定正在显示的卡片 */
	public void notifyDataSetChanged() {
		if (mPanel != null) {
			mPanel.refresh();
		}
	}

	void setPanel(CardSlidePanel panel) {
		mPanel = panel;
	}
}
