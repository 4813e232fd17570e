/*
 * Abstract base for adapter-backed containers that keep one selected position. Subclasses supply
 * the adapter and the view at the selection, and call setSelectedPosition when the selection
 * changes. That method both stores the position and notifies the listener.
 */
package com.gartavan.aiyou.ui.view.whell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 由适配器提供子项、带选中项的容器。选中监听用自己的 OnItemSelectedListener 类型。
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemSelectedListener {
		void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TosAdapterView<?> parent);
	}

	private OnItemSelectedListener mOnItemSelectedListener;

	/** 当前选中的适配器位置，没有数据时为 -1 */
	protected int mSelectedPosition = -1;

	public TosAdapterView(Context context) {
		super(context);
	}

	public TosAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public abstract View getSelectedView();

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	/**
	 * 记下新的选中位置；与原位置不同时通知监听者。
	 */
	protected void setSelectedPosition(int position) {
		// Repeated calls with the same position notify nothing, so listeners hear only real
		// changes.
		if (position == mSelectedPosition) {
			return;
		}
		mSelectedPosition = position;
		if (mOnItemSelectedListener == null) {
			return;
		}
		// Any negative position is reported through onNothingSelected. A non-negative one is
		// reported with the current selected view and the adapter's id for it, which needs an
		// adapter to be set.
		if (position < 0) {
			mOnItemSelectedListener.onNothingSelected(this);
		} else {
			mOnItemSelectedListener.onItemSelected(this, getSelectedView(), position,
					getAdapter().getItemId(position));
		}
	}
}
