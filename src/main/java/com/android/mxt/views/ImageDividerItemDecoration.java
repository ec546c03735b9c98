/*
 * Loads the drawable once, reserves its height below each child and draws it across the padded
 * width into that gap. A null drawable reserves nothing and draws nothing.
 */
package com.android.mxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable (or mipmap) as the divider under every row but the last, at its own height.
 */
public class ImageDividerItemDecoration extends RecyclerView.ItemDecoration {
    public final Drawable divider;

    public ImageDividerItemDecoration(Context context, int resId) {
        divider = ContextCompat.getDrawable(context, resId);
    }

    public int dividerHeight() {
        // Drawables with no intrinsic height report -1, so such a drawable gets a height of 1 px.
        return divider == null ? 0 : Math.max(divider.getIntrinsicHeight(), 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The space is reserved under every item, the last one included.
        outRect.set(0, 0, 0, dividerHeight());
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        // count - 1 skips the last attached child.
        for (int i = 0; i < count - 1; i++) {
            int top = parent.getChildAt(i).getBottom();
            // The one drawable is shared by every row, so its bounds are set again before each
            // draw.
            divider.setBounds(left, top, right, top + dividerHeight());
            divider.draw(c);
        }
    }
}
