package com.activity.floating;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Root view of a floating window; FloatViewCallback and FloatViewListener hand it to their
 * implementers.
 */
public class FloatRootView extends FrameLayout {

    public FloatRootView(Context context) {
        super(context);
    }
}
