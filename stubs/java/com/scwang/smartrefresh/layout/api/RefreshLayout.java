/*
 * Stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout of SmartRefreshLayout 1.0.x,
 * which no registry serves: the layout handed to OnRefreshLoadmoreListener.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Ends a refresh that onRefresh started. */
    void finishRefresh();

    /** Ends a load that onLoadmore started. */
    void finishLoadmore();
}
