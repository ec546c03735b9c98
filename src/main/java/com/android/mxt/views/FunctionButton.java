/*
 * Lays out a horizontal row in code and gives the title the spare width, so the description sits
 * at the right edge. The two styleable attributes are then read through setTitle and setDesc, so
 * an empty description is hidden at inflation as well.
 */
package com.android.mxt.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.android.mxt.R;

/**
 * Settings row: a title on the left and a description on the right. The initial title and
 * description come from the FunctionButton XML attributes.
 */
public class FunctionButton extends LinearLayout {
    public final TextView titleView;
    public final TextView descView;

    public FunctionButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        // The row is clickable before any listener is set, so it takes touches and can show a
        // pressed state.
        setClickable(true);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(Color.BLACK);
        // A width of 0 with weight 1 lets the title fill whatever the description leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        descView = new TextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(descView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // getString returns null for a missing attribute, which leaves the title empty and hides
        // the description.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FunctionButton);
        setTitle(a.getString(R.styleable.FunctionButton_view_title));
        setDesc(a.getString(R.styleable.FunctionButton_view_content));
        // recycle must come after all reads, because the TypedArray cannot be used once it is
        // returned.
        a.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Null or empty text hides the description.
     */
    public void setDesc(String desc) {
        descView.setText(desc);
        descView.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
    }

    /**
     * Takes a colour value, not a resource id.
     */
    public void setDescColor(@ColorInt int color) {
        descView.setTextColor(color);
    }
}
