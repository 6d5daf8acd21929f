package com.fd036.lidl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fd036.lidl.R;

/**
 * Page indicator: one dot per page, the selected page's dot highlighted.
 */
public class DotView extends LinearLayout {

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Rebuilds the dots on every call, so a page change does not add more of them.
     */
    public void setDotCount(int count, int selectedIndex) {
        removeAllViews();
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == selectedIndex ? R.drawable.banner_dian_focus : R.drawable.banner_dian_blur);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
    }
}
