/*
 * Shows either the list or a separate empty view, depending on how many items the adapter holds.
 * setAdapter moves one data observer from the old adapter to the new one. That observer and
 * setEmptyView both run checkIfEmpty, which switches the two views and reports the result to the
 * state listener. A click on the empty view goes to whichever empty click listener is set at the
 * moment of the click.
 */
package com.android.mxt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with an empty view. While the adapter holds no items the empty view is shown and
 * the list hidden; a click on the empty view goes to the empty click listener.
 */
public class RecyclerViewSupport extends RecyclerView {
    /**
     * Null until setEmptyView is called; while it is null, checkIfEmpty leaves the visibility of
     * both views alone and only notifies the listener.
     */
    public View emptyView;
    public OnEmptyClickListener emptyClickListener;
    public OnEmptyStateListener emptyStateListener;

    public interface OnEmptyClickListener {
        void onClick(View view);
    }

    /**
     * Adds nothing to OnEmptyClickListener, so a listener of this type, or of OnItemClickListener
     * below, can be passed to setOnEmptyClickListener.
     */
    public interface OnViewClickListener extends OnEmptyClickListener {
    }

    public interface OnItemClickListener extends OnEmptyClickListener {
    }

    public interface OnEmptyStateListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    /**
     * Only inserts, removes and whole-data changes are watched, because range updates and moves
     * leave the item count unchanged.
     */
    public final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerViewSupport(@NonNull Context context) {
        super(context);
    }

    public RecyclerViewSupport(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewSupport(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The old adapter is unhooked first so that its later changes no longer switch this view.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Brings the views in line with the new adapter at once; with a null adapter, checkIfEmpty
        // returns early and the visibility stays as it was.
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        if (emptyView != null) {
            emptyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read when the click happens, so the listener can be set before
                    // or after the empty view.
                    if (emptyClickListener != null) {
                        emptyClickListener.onClick(v);
                    }
                }
            });
        }
        // A newly set empty view gets the right visibility for the current item count without
        // waiting for a data change.
        checkIfEmpty();
    }

    public void setOnEmptyClickListener(OnEmptyClickListener listener) {
        this.emptyClickListener = listener;
    }

    public void setOnclickListener(OnEmptyClickListener listener) {
        setOnEmptyClickListener(listener);
    }

    public void setOnEmptyStateListener(OnEmptyStateListener listener) {
        this.emptyStateListener = listener;
    }

    /**
     * Nothing changes until an adapter is set; the views swap only when an empty view is set.
     */
    public void checkIfEmpty() {
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        boolean empty = adapter.getItemCount() == 0;
        if (emptyView != null) {
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
        // Called on every check, not only when the empty state flips, so the listener can receive
        // the same value several times in a row.
        if (emptyStateListener != null) {
            emptyStateListener.onEmptyStateChanged(empty);
        }
    }
}
