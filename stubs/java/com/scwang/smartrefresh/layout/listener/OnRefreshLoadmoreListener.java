/*
 * Stand-in for com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener of
 * SmartRefreshLayout 1.0.x, which no registry serves.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadmoreListener {

    /** The list was pulled down at its top. */
    void onRefresh(RefreshLayout refreshlayout);

    /** The list was pulled up at its end. */
    void onLoadmore(RefreshLayout refreshlayout);
}
