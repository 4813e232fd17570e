/*
 * GridView whose cells can be reordered by long-pressing a handle view and dragging. The internal
 * long-click listener arms mDragReady only when the press is inside the handle. From then on
 * onInterceptTouchEvent takes the gesture, onTouchEvent starts the drag after touch slop, and
 * dispatchDraw paints a snapshot of the cell under the finger while the original cell is hidden.
 * endDrag resets every drag field and sends GridView a cancel.
 */
package com.gartavan.aiyou.ui.view.draggrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;

import com.gartavan.aiyou.ui.adapter.DragAdapter;

/**
 * 可拖动排序的网格（适配器为 DragAdapter）。长按一格里 setDragImageId 指定的视图后移动手指，
 * 这一格就跟着手指走，松开时用 DragAdapter.swap 把它移到手指下的位置。
 * 长按后没有移动就松开，交给 setOnItemLongClickListener 设置的监听。
 */
public class DragGridViewEx extends GridView {

	/**
	 * While this is 0 no handle is looked up, so every long press goes to the outside listener.
	 */
	private int mDragImageId;
	private OnItemLongClickListener mLongClickListener;
	private float mDownX;
	private float mDownY;
	/** 已长按在拖动视图上，等待移动或松开 */
	private boolean mDragReady;
	private boolean mDragging;
	private int mDragPosition = INVALID_POSITION;
	private View mDragItem;
	private Bitmap mDragBitmap;
	/**
	 * Offset from the cell's top-left corner to the down point. It keeps the snapshot under the
	 * finger at the spot where the cell was grabbed.
	 */
	private float mOffsetX;
	private float mOffsetY;
	private float mTouchX;
	private float mTouchY;
	private int mTouchSlop;
	private Paint mDragPaint = new Paint();

	public DragGridViewEx(Context context) {
		super(context);
		init(context);
	}

	public DragGridViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The snapshot is drawn at alpha 200 of 255, so it is slightly see-through.
		mDragPaint.setAlpha(200);
		// Registered on super because the override below stores outside listeners in a field. This
		// listener runs first and forwards to the outside listener when the press is not on the
		// handle.
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				View dragView = mDragImageId != 0 ? view.findViewById(mDragImageId) : null;
				// Uses the down point saved by the touch methods, because the long-click callback
				// carries no coordinates.
				if (dragView != null && isInside(view, dragView, mDownX, mDownY)) {
					mDragReady = true;
					mDragPosition = position;
					mDragItem = view;
					return true;
				}
				return mLongClickListener != null && mLongClickListener.onItemLongClick(parent, view, position, id);
			}
		});
	}

	/** 每格中按住后可以拖动的视图 id */
	public void setDragImageId(int dragImageId) {
		mDragImageId = dragImageId;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mLongClickListener = listener;
	}

	/**
	 * Adds getLeft/getTop of every view from the handle up to the cell, plus the cell's own
	 * position, to get the handle's rectangle in grid coordinates. A cell at (200, 300) with its
	 * handle at (10, 20) inside it gives a handle that starts at x 210, y 320.
	 */
	private boolean isInside(View item, View dragView, float x, float y) {
		int left = item.getLeft();
		int top = item.getTop();
		for (View v = dragView; v != item; v = (View) v.getParent()) {
			left += v.getLeft();
			top += v.getTop();
		}
		return x >= left && x < left + dragView.getWidth() && y >= top && y < top + dragView.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		}
		// Once a drag is armed, every later event of the gesture goes to onTouchEvent instead of
		// the children.
		return mDragReady || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		}
		if (!mDragReady) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
				startDrag();
			}
			if (mDragging) {
				mTouchX = ev.getX();
				mTouchY = ev.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// The drop target is the cell under the finger, not under the snapshot. Dropping
				// outside every cell, or on the starting cell, changes nothing.
				int target = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (target != INVALID_POSITION && target != mDragPosition) {
					((DragAdapter) getAdapter()).swap(mDragPosition, target);
				}
			} else if (mLongClickListener != null) {
				// A long press that ends without moving past slop is treated as an ordinary long
				// click on the armed cell.
				mLongClickListener.onItemLongClick(this, mDragItem, mDragPosition, getAdapter().getItemId(mDragPosition));
			}
			endDrag(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(ev);
			break;
		default:
			break;
		}
		return true;
	}

	private void startDrag() {
		mDragging = true;
		// The snapshot is drawn before updateDragVisibility hides the cell, so it captures the
		// visible content.
		mDragBitmap = Bitmap.createBitmap(mDragItem.getWidth(), mDragItem.getHeight(), Bitmap.Config.ARGB_8888);
		mDragItem.draw(new Canvas(mDragBitmap));
		mOffsetX = mDownX - mDragItem.getLeft();
		mOffsetY = mDownY - mDragItem.getTop();
		if (getParent() != null) {
			// Stops scrolling parents from taking the gesture in the middle of a drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		updateDragVisibility();
	}

	private void endDrag(MotionEvent ev) {
		mDragReady = false;
		mDragging = false;
		mDragItem = null;
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		updateDragVisibility();
		// 让 GridView 清掉这次按下的状态
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		invalidate();
	}

	/** 拖动中原位置的格子隐藏，其余显示 */
	private void updateDragVisibility() {
		for (int i = 0; i < getChildCount(); i++) {
			// Child i shows position getFirstVisiblePosition() + i, so this hides the armed
			// position only while it is on screen. layoutChildren calls this again because
			// scrolling can put that position in a different child.
			boolean hidden = mDragging && getFirstVisiblePosition() + i == mDragPosition;
			getChildAt(i).setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		updateDragVisibility();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragging) {
			// The snapshot's top-left corner sits at the finger position minus the grab offset.
			canvas.drawBitmap(mDragBitmap, mTouchX - mOffsetX, mTouchY - mOffsetY, mDragPaint);
		}
	}
}
