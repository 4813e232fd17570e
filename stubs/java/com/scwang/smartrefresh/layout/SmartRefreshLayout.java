/*
 * Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout 1.0.x, which no registry serves:
 * a layout around one list. Pulling the list down at its top calls onRefresh, pulling it up at its
 * end calls onLoadmore; finishRefresh / finishLoadmore end them (until then no second call comes).
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final int touchSlop;
    private OnRefreshLoadmoreListener listener;
    private boolean refreshing, loading;
    private float downY;
    /** 1 while pulling down at the top, -1 while pulling up at the end, 0 otherwise. */
    private int dragging;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void finishRefresh() {
        refreshing = false;
    }

    @Override
    public void finishLoadmore() {
        loading = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDrag(ev.getY() - downY);
        }
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                startDrag(dy);
                if (dragging != 0) {
                    content.setTranslationY(dragging > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    // Any release with the content still moved starts a refresh or a load, and
                    // nothing is drawn above or below the list. SmartRefreshLayout instead shows a
                    // header or footer and starts only after a pull past its trigger height.
                    boolean pulled = content.getTranslationY() != 0 && ev.getActionMasked() == MotionEvent.ACTION_UP;
                    content.animate().translationY(0);
                    if (pulled && dragging > 0) {
                        refreshing = true;
                        listener.onRefresh(this);
                    } else if (pulled) {
                        loading = true;
                        listener.onLoadmore(this);
                    }
                }
                dragging = 0;
                break;
        }
        return true;
    }

    private void startDrag(float dy) {
        View content = getChildAt(0);
        if (dragging != 0 || listener == null || content == null) {
            return;
        }
        if (dy > touchSlop && !refreshing && !content.canScrollVertically(-1)) {
            dragging = 1;
        } else if (dy < -touchSlop && !loading && !content.canScrollVertically(1)) {
            dragging = -1;
        }
    }
}
