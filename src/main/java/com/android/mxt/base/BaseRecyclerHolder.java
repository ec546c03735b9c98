/*
 * Holds one list row's view and caches findViewById results per id in a SparseArrayCompat, so each
 * id is searched once per holder.
 */
package com.android.mxt.base;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    public SparseArrayCompat<View> views = new SparseArrayCompat<>();

    public BaseRecyclerHolder(@NonNull View view) {
        super(view);
    }

    public <V extends View> V getView(@IdRes int viewId) {
        View view = views.get(viewId);
        // A missing id caches null and is searched again on the next call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

}
