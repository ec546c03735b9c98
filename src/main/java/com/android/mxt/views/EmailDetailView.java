/*
 * Builds a vertical pair of TextViews in code, a small grey label above a larger black value, and
 * fills both from an EmailDetailBean.
 */
package com.android.mxt.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mxt.beans.EmailDetailBean;

/**
 * One label/value row of a contact card.
 */
public class EmailDetailView extends LinearLayout {
    public final TextView labelView;
    public final TextView valueView;

    public EmailDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 10 dp in pixels is used for the horizontal padding, with half of it above and below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);

        labelView = new TextView(context);
        labelView.setTextColor(Color.GRAY);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(labelView);

        valueView = new TextView(context);
        valueView.setTextColor(Color.BLACK);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Makes the value selectable so that it can be copied.
        valueView.setTextIsSelectable(true);
        addView(valueView);
    }

    /**
     * The bean must not be null. Each call replaces both texts, so the same view can be reused for
     * another row.
     */
    public void setData(EmailDetailBean bean) {
        labelView.setText(bean.getLabel());
        valueView.setText(bean.getValue());
    }
}
