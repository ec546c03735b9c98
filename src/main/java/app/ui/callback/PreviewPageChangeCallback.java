/*
 * Rx function that forwards each emitted page index to a PreviewImageFragment.PageCallback and
 * passes the same value on unchanged.
 */
package app.ui.callback;

import com.android.mxt.fragments.PreviewImageFragment;

import rx.functions.Func1;

public final class PreviewPageChangeCallback implements Func1<Object, Object> {
    public final PreviewImageFragment.PageCallback listener;

    public PreviewPageChangeCallback(PreviewImageFragment.PageCallback callback) {
        this.listener = callback;
    }

    @Override
    public final Object call(Object t) {
        PreviewImageFragment.PageCallback callback = this.listener;
        // Any value that is not an Integer throws ClassCastException here, before the callback
        // runs.
        Integer it = (Integer) t;
        callback.updatePosition(it);
        return it;
    }
}
