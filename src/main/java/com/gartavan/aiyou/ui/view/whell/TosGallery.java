/*
 * A vertical wheel list whose whole scroll state is one float, mScrollPos, measured in rows; every
 * layout derives child positions from it. Touch moves change it through scrollByPixels, and a
 * release hands off to a Scroller via settle. computeScroll copies the scroller's pixel position
 * back into rows until the scroll finishes, then reports the selection. layoutRows rebuilds the
 * child list on each call, keeping views for rows still in range and passing the others to the
 * adapter as convertView. The row height comes from the first measured child and is reset only by
 * setAdapter.
 */
package com.gartavan.aiyou.ui.view.whell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

/**
 * 竖直排列适配器各行、可拖动和惯性滚动的列表，停下时对齐到一行，正中的一行就是选中项。
 * 子视图按从上到下的顺序排在容器里，tag 为它在容器中的序号。
 */
public class TosGallery extends TosAdapterView<SpinnerAdapter> {

	/** 高度不固定时显示的行数 */
	private static final int VISIBLE_ITEMS = 5;

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	private SpinnerAdapter mAdapter;
	/** 滚动位置，以行为单位：值为 n 时第 n 行在正中；循环滚动时可以超出 0..count-1 */
	private float mScrollPos;
	/**
	 * Pixel height of one row, or 0 while not yet measured. Touch handling refuses to run while it
	 * is 0, and the scroller is only started after that check.
	 */
	private int mItemHeight;
	private boolean mScrollCycle;
	private float mUnselectedAlpha = 1f;
	/** 屏幕上的行，键为行号 */
	private SparseArray<View> mRows = new SparseArray<View>();
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastY;
	private int mMinFling;
	private int mMaxFling;

	public TosGallery(Context context) {
		super(context);
		init(context);
	}

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mMinFling = configuration.getScaledMinimumFlingVelocity();
		mMaxFling = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		mAdapter = adapter;
		// Old row numbers mean nothing for a new adapter, so the running scroll is stopped and all
		// rows are dropped. The row height is then measured again from the new adapter's first
		// child.
		mScroller.forceFinished(true);
		mScrollPos = 0;
		mItemHeight = 0;
		mRows.clear();
		removeAllViewsInLayout();
		// The selection is set straight to 0 without notifying the listener.
		mSelectedPosition = adapter != null && adapter.getCount() > 0 ? 0 : -1;
		requestLayout();
		invalidate();
	}

	/** 首尾相接地循环滚动 */
	public void setScrollCycle(boolean scrollCycle) {
		mScrollCycle = scrollCycle;
		requestLayout();
	}

	/** 未选中的行的透明度 */
	public void setUnselectedAlpha(float unselectedAlpha) {
		mUnselectedAlpha = unselectedAlpha;
		if (mAdapter != null) {
			layoutRows();
		}
	}

	/**
	 * 选中 position 一行。animate 且已经显示时滚动过去，停下时才通知选中；否则立即跳过去并通知。
	 */
	public void setSelection(int position, boolean animate) {
		float target = position;
		if (mScrollCycle) {
			// 循环时走较近的方向
			int count = mAdapter.getCount();
			// Example with 10 items at row 12, which is position 2: moving to position 9 gives
			// diff 7. That is more than 5, so diff becomes -3 and the target is row 9, three rows
			// up instead of seven rows down.
			int row = Math.round(mScrollPos);
			int diff = position - positionOfRow(row);
			if (diff > count / 2) {
				diff -= count;
			} else if (diff < -count / 2) {
				diff += count;
			}
			target = row + diff;
		}
		mScroller.forceFinished(true);
		// Animating needs a known row height and a laid-out view. The scroller works in pixels
		// (row times row height), and computeScroll notifies the listener when the scroll
		// finishes.
		if (animate && mItemHeight > 0 && getHeight() > 0) {
			int from = Math.round(mScrollPos * mItemHeight);
			mScroller.startScroll(0, from, 0, Math.round(target * mItemHeight) - from);
			invalidate();
		} else {
			mScrollPos = target;
			layoutRows();
			invalidate();
			setSelectedPosition(position);
		}
	}

	@Override
	public View getSelectedView() {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return null;
		}
		// The selected row is the one nearest the scroll position; for example, 3.4 rounds to row
		// 3.
		int row = Math.round(mScrollPos);
		// Before the first layout no rows exist, so they are built here. This is also how
		// onMeasure gets its first child and the row height.
		if (mRows.get(row) == null) {
			layoutRows();
		}
		return mRows.get(row);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Until a row has been measured the wanted height would be zero, so getSelectedView is
		// called to create and measure one.
		if (mItemHeight == 0) {
			getSelectedView();
		}
		// The wanted height is five rows plus padding, for example 5 x 40 + 20 = 220 px.
		// resolveSize lets an exact or smaller limit from the parent take precedence.
		int height = resolveSize(mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutRows();
	}

	private int positionOfRow(int row) {
		int count = mAdapter.getCount();
		// With cycling, row numbers wrap into 0..count-1, including negative rows: with count 10,
		// row -3 gives (-3 + 10) % 10 = 7. Without cycling, the row number is the position.
		return mScrollCycle ? (row % count + count) % count : row;
	}

	/**
	 * 取得、摆放正中一行附近能看到的各行。仍在屏上的行保留原视图，移出去的视图交给适配器复用。
	 */
	private void layoutRows() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// The previous map serves as a pool. Views for rows still in range move to the new map,
		// and the leftovers become convertViews.
		SparseArray<View> old = mRows;
		mRows = new SparseArray<View>();
		// Children are detached here and re-added below on each call, so the child order follows
		// the row order.
		removeAllViewsInLayout();
		if (count == 0) {
			return;
		}
		int center = Math.round(mScrollPos);
		// half is enough rows on each side to cover the view. Height 220 with 40 px rows gives 220
		// / 40 / 2 + 1 = 3, so rows center-3 to center+3 are built. Before the row height is
		// known, only one row on each side is built.
		int half = mItemHeight > 0 ? getHeight() / mItemHeight / 2 + 1 : 1;
		int first = center - half;
		int last = center + half;
		if (!mScrollCycle) {
			// Without cycling, rows outside 0..count-1 do not exist and are cut off.
			first = Math.max(first, 0);
			last = Math.min(last, count - 1);
		}
		for (int row = first; row <= last; row++) {
			View view = old.get(row);
			if (view != null) {
				mRows.put(row, view);
				old.remove(row);
			}
		}
		int spare = 0;
		for (int row = first; row <= last; row++) {
			if (mRows.get(row) == null) {
				// Leftover views are handed out in order, one per missing row; any that are not
				// reused are dropped.
				View convertView = spare < old.size() ? old.valueAt(spare++) : null;
				mRows.put(row, mAdapter.getView(positionOfRow(row), convertView, this));
			}
		}
		int width = getMeasuredWidth();
		int left = getPaddingLeft();
		int available = width - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < mRows.size(); i++) {
			int row = mRows.keyAt(i);
			View child = mRows.valueAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, lp, true);
			// Before the container has a width, the child is measured with an unconstrained width.
			int widthSpec = width > 0
					? getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
							getPaddingLeft() + getPaddingRight(), lp.width)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// The height is always unconstrained, so the child's own wrap or fixed height decides
			// the row height.
			int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
					lp.height);
			child.measure(widthSpec, heightSpec);
			// Only the first child measured sets the row height. Later rows with other heights are
			// still spaced by this value.
			if (mItemHeight == 0) {
				mItemHeight = child.getMeasuredHeight();
			}
			int childLeft = left + Math.max(0, (available - child.getMeasuredWidth()) / 2);
			// A row is centered in the view when its number equals mScrollPos. For example, with
			// height 220, 40 px rows and scroll 3.25, row 4 gets top 110 - 20 + 30 = 120.
			int top = getHeight() / 2 - mItemHeight / 2 + Math.round((row - mScrollPos) * mItemHeight);
			child.layout(childLeft, top, childLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			// 子视图在容器中的序号，选中监听按它找上下相邻的行
			child.setTag(i);
			// Only the row nearest the scroll position is fully opaque.
			child.setAlpha(row == center ? 1f : mUnselectedAlpha);
		}
	}

	private void scrollByPixels(float dy) {
		// Pixels convert to rows: a 20 px drag with 40 px rows moves half a row. Without cycling,
		// the position is held between row 0 and the last row.
		mScrollPos += dy / mItemHeight;
		if (!mScrollCycle) {
			mScrollPos = Math.max(0, Math.min(mScrollPos, mAdapter.getCount() - 1));
		}
		layoutRows();
		invalidate();
	}

	/** 停下后对齐到最近的一行 */
	private void settle(int velocityY) {
		// Scroller positions are in pixels, so the row position is multiplied by the row height.
		int y = Math.round(mScrollPos * mItemHeight);
		if (Math.abs(velocityY) > mMinFling) {
			// Cycling has no ends, so the fling gets huge bounds. Otherwise it stops between row 0
			// and the last row.
			int min = mScrollCycle ? Integer.MIN_VALUE / 2 : 0;
			int max = mScrollCycle ? Integer.MAX_VALUE / 2 : (mAdapter.getCount() - 1) * mItemHeight;
			// The velocity is negated because an upward drag, which has negative velocity,
			// increases the scroll position, as in onTouchEvent.
			mScroller.fling(0, y, 0, -velocityY, 0, 0, min, max);
			// The fling's end is rounded to a whole row so it stops aligned. A final y of 130 with
			// 40 px rows becomes round(3.25) x 40 = 120.
			mScroller.setFinalY(Math.round((float) mScroller.getFinalY() / mItemHeight) * mItemHeight);
		} else {
			// A slow release snaps to the nearest row; the distance may be zero.
			mScroller.startScroll(0, y, 0, Math.round(mScrollPos) * mItemHeight - y);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame converts the scroller's pixel y back to rows and lays out again. When the
		// scroll finishes, the wrapped position of the nearest row is reported; otherwise another
		// frame is requested.
		if (mScroller.computeScrollOffset()) {
			mScrollPos = (float) mScroller.getCurrY() / mItemHeight;
			layoutRows();
			if (mScroller.isFinished()) {
				setSelectedPosition(positionOfRow(Math.round(mScrollPos)));
			} else {
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch is ignored until there is data and a measured row height, which also keeps
		// scrollByPixels from dividing by zero.
		if (mAdapter == null || mAdapter.getCount() == 0 || mItemHeight == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = event.getY();
			if (getParent() != null) {
				// Asks the parent not to intercept, so a surrounding scroller does not take the
				// vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up gives a positive delta, which scrolls toward later rows.
			scrollByPixels(mLastY - event.getY());
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The velocity is in pixels per second, capped at the system's maximum fling velocity.
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
			// A cancel settles with zero velocity, so the list snaps to a row without a fling.
			settle(event.getActionMasked() == MotionEvent.ACTION_UP ? (int) mVelocityTracker.getYVelocity() : 0);
			// The tracker is recycled after each gesture, and a new one is obtained on the next
			// event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		default:
			break;
		}
		return true;
	}
}
