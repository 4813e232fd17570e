/*
 * A HorizontalScrollView holds a single horizontal LinearLayout with one TextView tab per adapter
 * page. setViewPager registers the inner PageListener and builds the tabs. That listener stores
 * the drag position for the sliding indicator drawn in onDraw, keeps the strip scrolled to the
 * current tab, restyles tabs when a page is selected, and forwards each event to an optional
 * delegate. The setters either only invalidate (drawing values), restyle the existing tabs, or
 * rebuild them (shouldExpand).
 */
package com.gartavan.aiyou.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs of a ViewPager: one tab per page with the adapter's page title; tapping a tab shows its
 * page, and the tab of the shown page has an indicator line under it and the selected text colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int UNDERLINE_COLOR = 0x1A000000;

	private final LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * Receives the same page events, each one after the strip has handled it.
	 */
	private ViewPager.OnPageChangeListener delegatePageListener;
	private final PageListener pageListener = new PageListener();

	/* 当前页及其滑动的偏移 */
	private int currentPosition = 0;
	/**
	 * The fraction from 0 to 1 that the pager has been dragged from currentPosition toward the
	 * next page.
	 */
	private float currentPositionOffset = 0f;
	/**
	 * Kept apart from currentPosition: that one follows the drag frame by frame, while this one
	 * changes only in onPageSelected and decides which tab gets selectedTextColor.
	 */
	private int selectedPosition = 0;

	private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int indicatorColor = 0xFF666666;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int leftIconSize;
	private int textSize;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int tabBackgroundResId = 0;
	private boolean shouldExpand = false;
	private boolean showLeftIcon = false;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches a few tabs across the full width. setWillNotDraw(false) is
		// needed because a ViewGroup skips onDraw by default, and without it the indicator,
		// underline and dividers would never appear.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		// The container is the scroll view's only child, which is the single child
		// HorizontalScrollView allows.
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Sizes are given in dp and stored as pixels for this display. At density 2, for example,
		// the indicator is 6 px high.
		indicatorHeight = dp(3);
		underlineHeight = dp(2);
		dividerPadding = dp(12);
		tabPadding = dp(24);
		leftIconSize = dp(6);
		// textSize holds pixels and updateTabStyles applies it with COMPLEX_UNIT_PX, so
		// setTextSize also expects pixels.
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		dividerPaint.setStrokeWidth(1);
	}

	/**
	 * The cast truncates the float, so 3 dp at density 1.5 gives 4 px, not 4.5.
	 */
	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * Call after pager.setAdapter: builds the tabs from the adapter.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// addOnPageChangeListener adds to the pager's listeners rather than replacing them, so
		// other listeners already on the pager keep working.
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	private void notifyDataSetChanged() {
		// Without a pager or adapter this returns, so calling setShouldExpand before setViewPager
		// only stores the flag.
		if (pager == null || pager.getAdapter() == null) {
			return;
		}
		tabsContainer.removeAllViews();
		int tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			// A null page title becomes an empty tab.
			addTab(i, title != null ? title.toString() : "");
		}
		// Both positions are synced with the pager so that the indicator and the text colour start
		// on the page already showing.
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		updateTabStyles();
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only asks the pager to change page; the restyle happens later, when the
				// pager calls onPageSelected.
				pager.setCurrentItem(position);
			}
		});
		// When expanding, width 0 with weight 1 gives every tab an equal share. Otherwise each tab
		// wraps its text, and the strip scrolls if the tabs are wider than the view.
		LinearLayout.LayoutParams params = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tabsContainer.addView(tab, position, params);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			int color = i == selectedPosition ? selectedTextColor : textColor;
			// A resource id of 0 removes the background.
			tab.setBackgroundResource(tabBackgroundResId);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(color);
			if (showLeftIcon) {
				// 标题左侧的小圆点, 颜色同标题
				ShapeDrawable icon = new ShapeDrawable(new OvalShape());
				icon.getPaint().setColor(color);
				// Bounds must be set by hand because setCompoundDrawables uses the drawable's
				// bounds as given. A new drawable is made for each tab so that each dot can take
				// its own tab's colour.
				icon.setBounds(0, 0, leftIconSize, leftIconSize);
				tab.setCompoundDrawables(icon, null, null, null);
				tab.setCompoundDrawablePadding(leftIconSize);
			} else {
				tab.setCompoundDrawables(null, null, null, null);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		View child = tabsContainer.getChildAt(position);
		if (child == null) {
			return;
		}
		int newScrollX = child.getLeft() + offset;
		// The first tab with no offset scrolls to x 0. Any other case centres the tab: for a 400
		// px strip and a tab at left 300 that is 100 wide, the target is 300 - 150 = 150.
		if (position > 0 || offset > 0) {
			// 选中的Tab之前留出一个Tab的一半
			newScrollX -= (getWidth() - child.getWidth()) / 2;
		}
		// HorizontalScrollView clamps scrollTo to its scroll range, so a negative or too-large
		// target stops at an end.
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = tabsContainer.getChildCount();
		// With no tabs there is nothing to measure the indicator against. In the layout editor the
		// tabs are skipped as well.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		int height = getHeight();

		// 指示线: 当前Tab下方, 滑动时移向下一个Tab
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// The indicator edges blend between the current and next tab. For example, at offset 0.25
		// with the current tab spanning 0 to 100 and the next 100 to 250, left = 25 and right =
		// 0.25 * 250 + 0.75 * 100 = 137.5.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// 底线
		rectPaint.setColor(UNDERLINE_COLOR);
		// The underline spans the container's full width, which can be wider than the view when
		// the tabs scroll.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 分割线
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// The strip scroll follows the drag in proportion to the tab width, so the current
				// tab stays centred while the page slides.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling settles, the strip snaps to the settled page with offset 0, so any
			// leftover fractional offset from the drag is cleared.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The text colours change only here, not while dragging.
			selectedPosition = position;
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		setIndicatorColor(getResources().getColor(resId));
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		this.indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		dividerPaint.setColor(dividerColor);
		invalidate();
	}

	/**
	 * Layout params are chosen only in addTab, so changing the mode rebuilds every tab.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		notifyDataSetChanged();
	}

	public void setShowLeftIcon(boolean showLeftIcon) {
		this.showLeftIcon = showLeftIcon;
		updateTabStyles();
	}

	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabStyles();
	}

	/**
	 * 0: no background.
	 */
	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}
}
