/*
 * Builds a horizontal row in code: a grey label, a black right-aligned value that takes the
 * remaining width, and an image at the end that starts hidden. Label and value are filled from the
 * styleable attributes. Later calls change only the value and the image.
 */
package com.android.mxt.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.android.mxt.R;

/**
 * Label and value row with an optional icon on the right. The label and the initial value come
 * from the InfoView XML attributes.
 */
public class InfoView extends LinearLayout {
    public final TextView titleView;
    public final TextView contentView;
    public final ImageView rightView;

    public InfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels pads the row, and the image gets half of that on its left.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextColor(Color.GRAY);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextColor(Color.BLACK);
        contentView.setGravity(Gravity.END);
        // Width 0 with weight 1 fills the space between label and image, and END gravity pushes
        // the text against the image or the row's edge.
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        rightView = new ImageView(context);
        rightView.setPadding(padding / 2, 0, 0, 0);
        // While GONE, the image takes no space until setRightViewState(true) is called.
        rightView.setVisibility(GONE);
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfoView);
        // A missing attribute gives null, which shows as empty text.
        titleView.setText(a.getString(R.styleable.InfoView_view_title));
        contentView.setText(a.getString(R.styleable.InfoView_view_content));
        a.recycle();
    }

    public String getContent() {
        // A TextView set to null text holds an empty string, so this returns "" rather than null
        // when no value was set.
        return contentView.getText().toString();
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * Takes a colour resource id, unlike FunctionButton.setDescColor, which takes a colour value.
     */
    public void setContentColor(@ColorRes int colorRes) {
        contentView.setTextColor(getContext().getColor(colorRes));
    }

    public void setRightViewState(boolean visible) {
        rightView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The image can be set while hidden, but it only shows after setRightViewState(true).
     */
    public void setRightViewImage(@DrawableRes int resId) {
        rightView.setImageResource(resId);
    }
}
