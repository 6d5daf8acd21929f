package com.fd036.lidl.view.swipemenulistview;

/**
 * Fills the menu that a swiped row of SwipeMenuListView reveals; called once per row view.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
