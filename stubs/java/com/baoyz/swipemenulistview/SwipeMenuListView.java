/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView, which no registry serves: a ListView
 * whose rows each carry a menu made by the SwipeMenuCreator. Swiping a row sideways shows its menu
 * items; a tap on one calls the OnMenuItemClickListener with the row position and the item index
 * (the row closes unless the listener returns true); a touch elsewhere closes an open row.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    private final int touchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private MenuRow touchRow, openRow;
    private float downX, downY;
    private int startScroll;
    /** Of the current gesture: 0 undecided, 1 swiping a row, 2 closing the open row, -1 anything else. */
    private int gesture;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                gesture = 0;
                int position = pointToPosition((int) downX, (int) downY);
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                touchRow = child instanceof MenuRow ? (MenuRow) child : null;
                if (openRow != null && (touchRow != openRow || downX < openRow.getWidth() - openRow.getScrollX())) {
                    // This close, and every open or close below, snaps the row straight to its end
                    // scroll, where SwipeMenuListView slides the menu with a Scroller animation.
                    openRow.scrollTo(0, 0);
                    openRow = null;
                    gesture = 2;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture == 0 && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    gesture = touchRow != null && Math.abs(dx) > Math.abs(dy) ? 1 : -1;
                    if (gesture == 1) {
                        startScroll = touchRow.getScrollX();
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (gesture == 1) {
                    int menuWidth = touchRow.menuView.getWidth();
                    touchRow.scrollTo(Math.max(0, Math.min(menuWidth, startScroll - (int) dx)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gesture == 1) {
                    int menuWidth = touchRow.menuView.getWidth();
                    // A row opens only when it has been dragged past half its menu's width; the
                    // library also opens a row on a quick fling, which this stub does not detect.
                    boolean open = touchRow.getScrollX() > menuWidth / 2;
                    touchRow.scrollTo(open ? menuWidth : 0, 0);
                    openRow = open ? touchRow : null;
                }
                break;
        }
        return gesture == 1 || gesture == 2 || super.dispatchTouchEvent(ev);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** A row: the adapter's view, with the menu laid out to its right, shown by scrolling the row. */
    private class MenuRow extends ViewGroup {

        View content;
        final LinearLayout menuView;
        int position;

        MenuRow(View content, final SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            addView(content);
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.items.get(i);
                LinearLayout itemView = new LinearLayout(getContext());
                itemView.setOrientation(LinearLayout.VERTICAL);
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.background);
                if (item.icon != null) {
                    ImageView icon = new ImageView(getContext());
                    icon.setImageDrawable(item.icon);
                    itemView.addView(icon);
                }
                if (item.title != null) {
                    TextView title = new TextView(getContext());
                    title.setText(item.title);
                    title.setTextSize(item.titleSize);
                    title.setTextColor(item.titleColor);
                    itemView.addView(title);
                }
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener == null
                                || !mOnMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            scrollTo(0, 0);
                            openRow = null;
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        void setContent(View view) {
            if (view != content) {
                removeView(content);
                addView(view, 0);
                content = view;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }

    /** Wraps each view of the app's adapter in a MenuRow; all else is the app's adapter. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            if (row == null) {
                SwipeMenu menu = new SwipeMenu();
                // The creator fills each new row's menu without any view type set on it, unlike
                // the library, which sets the row's adapter view type on the SwipeMenu before
                // calling create, so that one creator can give different menus to different row
                // types.
                mMenuCreator.create(menu);
                row = new MenuRow(adapter.getView(position, null, parent), menu);
            } else {
                row.setContent(adapter.getView(position, row.content, parent));
                row.scrollTo(0, 0);
                if (row == openRow) {
                    openRow = null;
                }
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
