package app.ui.callback;

import com.android.mxt.fragments.PreviewImageFragment;

import k.m.f_2;

public final class PreviewPageChangeCallback implements f_2 {
    public final PreviewImageFragment.PageCallback listener;

    public PreviewPageChangeCallback(PreviewImageFragment.PageCallback callback) {
        this.listener = callback;
    }

    @Override
    public final Object call(Object t) {
        PreviewImageFragment.PageCallback callback = this.listener;
        Integer it = (Integer) t;
        callback.updatePosition(it);
        // This returns the Integer it received, unlike the other callbacks, which return null.
        return it;
    }
}
