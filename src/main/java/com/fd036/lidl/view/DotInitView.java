package com.fd036.lidl.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Page indicator of the pairing guide; the same dots as DotView.
 */
public class DotInitView extends DotView {

    public DotInitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
