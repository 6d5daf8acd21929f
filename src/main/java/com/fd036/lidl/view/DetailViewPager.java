package com.fd036.lidl.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the detail screen. While scrolling is off it ignores the user's swipes, so the pages
 * change only through setCurrentItem (the tab labels).
 */
public class DetailViewPager extends MainViewPager {

    public DetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean scrollEnable) {
        setScrollble(scrollEnable);
    }
}
