/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenu (SwipeMenuListView), which no registry
 * serves: the items of one row's swipe menu, in the order they were added.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
