package com.android.mxt.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The same list as RecyclerViewSupport, under the name some layouts and screens use.
 */
public class RcvRecyclerView extends RecyclerViewSupport {
    public RcvRecyclerView(@NonNull Context context) {
        super(context);
    }

    public RcvRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
