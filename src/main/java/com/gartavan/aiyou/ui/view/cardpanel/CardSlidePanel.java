/*
 * Stacks up to three views bound from a CardAdapter, and only the top one can be dragged. refresh
 * binds the pooled views for the current index. The touch methods decide whether a drag starts and
 * move the top card, and release then either snaps the card back or slides it off. When a card has
 * slid off, vanish advances mShowingIndex, rotates the view pool and calls refresh again.
 * mVanishing blocks new drags while a card is sliding off.
 */
package com.gartavan.aiyou.ui.view.cardpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 叠放的卡片：最上面一张可以拖动，向左或向右甩出后移除，下一张接着显示。
 */
public class CardSlidePanel extends FrameLayout {

	public interface CardSwitchListener {
		/** 第 index 张卡片到了最上面 */
		void onShow(int index);

		/** 第 index 张卡片被甩出，type 为 VANISH_TYPE_LEFT 或 VANISH_TYPE_RIGHT */
		void onCardVanish(int index, int type);
	}

	public static final int VANISH_TYPE_LEFT = 0;
	public static final int VANISH_TYPE_RIGHT = 1;

	/** 同时叠放的卡片数 */
	private static final int MAX_SHOWN = 3;

	private CardAdapter mAdapter;
	private CardSwitchListener mListener;
	/** 卡片视图，第 k 个显示第 mShowingIndex + k 项 */
	private List<View> mCards = new ArrayList<View>();
	/**
	 * Adapter index of the top card. setAdapter resets it to 0 and only vanish advances it.
	 */
	private int mShowingIndex;
	/**
	 * Last index passed to onShow. It lets refresh report each new top card once, even when
	 * notifyDataSetChanged rebinds the same card again.
	 */
	private int mShownReported = -1;
	private float mDownX;
	private float mDownY;
	private boolean mCanDrag;
	private boolean mDragging;
	private boolean mVanishing;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFling;
	/**
	 * Vertical step between stacked cards: 8 dp, converted to pixels in init.
	 */
	private int mStackOffset;

	public CardSlidePanel(Context context) {
		super(context);
		init(context);
	}

	public CardSlidePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFling = configuration.getScaledMinimumFlingVelocity();
		mStackOffset = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setAdapter(CardAdapter adapter) {
		mAdapter = adapter;
		adapter.setPanel(this);
		mShowingIndex = 0;
		mShownReported = -1;
		mCards.clear();
		refresh();
	}

	public CardAdapter getAdapter() {
		return mAdapter;
	}

	public void setCardSwitchListener(CardSwitchListener listener) {
		mListener = listener;
	}

	/** 按当前位置重新绑定、叠放卡片；最上面换了一张时通知 onShow */
	void refresh() {
		removeAllViews();
		// Number of cards to show. With 10 items and mShowingIndex 8 this is min(3, 2) = 2. Past
		// the end it is zero or less, so no views are added and onShow is skipped.
		int shown = Math.min(MAX_SHOWN, mAdapter.getCount() - mShowingIndex);
		// The pool only grows, so each view is inflated once and then reused after vanish rotates
		// it to the back.
		while (mCards.size() < shown) {
			mCards.add(LayoutInflater.from(getContext()).inflate(mAdapter.getLayoutId(), this, false));
		}
		// Views are added from back to front. FrameLayout draws later children on top, so k = 0
		// (the current item) is added last and topCard finds it as the final child. Each deeper
		// card is moved down by k * mStackOffset and shrunk by 5% per step, so k = 2 gives a scale
		// of 0.9.
		for (int k = shown - 1; k >= 0; k--) {
			View card = mCards.get(k);
			mAdapter.bindView(card, mShowingIndex + k);
			card.setTranslationX(0);
			card.setTranslationY(k * mStackOffset);
			card.setScaleX(1 - 0.05f * k);
			card.setScaleY(1 - 0.05f * k);
			addView(card);
		}
		if (shown > 0 && mShownReported != mShowingIndex) {
			mShownReported = mShowingIndex;
			if (mListener != null) {
				mListener.onShow(mShowingIndex);
			}
		}
	}

	private View topCard() {
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			View top = topCard();
			// A drag can begin only inside the adapter's draggable area of the top card, and only
			// while no card is sliding off.
			mCanDrag = top != null && !mVanishing
					&& mAdapter.obtainDraggableArea(top).contains((int) mDownX, (int) mDownY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mCanDrag && (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		// Once the finger has moved past touch slop, the gesture is taken from the child views and
		// sent to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches that did not start in the draggable area are not consumed.
		if (!mCanDrag) {
			return false;
		}
		View top = topCard();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDragging = true;
			// The translation is the finger's offset from the down point, so the card moves
			// exactly as far as the finger.
			top.setTranslationX(ev.getX() - mDownX);
			top.setTranslationY(ev.getY() - mDownY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 1000 gives pixels per second, the same unit as mMinFling.
			mVelocityTracker.computeCurrentVelocity(1000);
			release(top, mVelocityTracker.getXVelocity());
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mCanDrag = false;
			mDragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	/** 拖过四分之一宽度或向外甩出时移除卡片，否则弹回原位 */
	private void release(final View card, float velocityX) {
		float dx = card.getTranslationX();
		int type = -1;
		// getWidth() / 4 uses integer division. Example: in a 1080 px panel, a card dragged 300 px
		// right (more than 270) vanishes to the right. A card dragged only 100 px right vanishes
		// only if the finger was moving right faster than the minimum fling speed.
		if (dx > getWidth() / 4 || (dx > 0 && velocityX > mMinFling)) {
			type = VANISH_TYPE_RIGHT;
		} else if (dx < -getWidth() / 4 || (dx < 0 && velocityX < -mMinFling)) {
			type = VANISH_TYPE_LEFT;
		}
		if (type < 0) {
			// The card snaps back, and the listener is cleared so no vanish listener from an
			// earlier fling stays on the view's animator.
			card.animate().translationX(0).translationY(0).setDuration(200).setListener(null);
			return;
		}
		final int vanishType = type;
		mVanishing = true;
		// The card slides a full panel width past the side it was flung to. The index change waits
		// for the end callback.
		card.animate().translationX(type == VANISH_TYPE_RIGHT ? getWidth() : -getWidth()).setDuration(200)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The view's property animator is kept across uses, so the listener is
						// removed before the view is reused for another card.
						card.animate().setListener(null);
						mVanishing = false;
						vanish(vanishType);
					}
				});
	}

	private void vanish(int type) {
		int index = mShowingIndex;
		mShowingIndex++;
		// 移走的视图放到最后，留给后面的卡片用
		mCards.add(mCards.remove(0));
		// onCardVanish runs before refresh, so the listener learns of the vanished index before
		// onShow reports the next one.
		if (mListener != null) {
			mListener.onCardVanish(index, type);
		}
		refresh();
	}
}
