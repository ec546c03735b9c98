/*
 * Rx function that passes each emitted List to the fragment's saveVideosResult and returns null.
 */
package app.ui.callback;

import com.android.mxt.fragments.VipVideoDetailFragment;

import java.util.List;

import rx.functions.Func1;

public final class VipVideoDetailCallback implements Func1<Object, Object> {
    public final VipVideoDetailFragment fragment;

    public VipVideoDetailCallback(VipVideoDetailFragment vipVideoDetailFragment) {
        this.fragment = vipVideoDetailFragment;
    }

    @Override
    public final Object call(Object it) {
        // A value that is not a List throws ClassCastException before saveVideosResult is reached.
        this.fragment.saveVideosResult((List) it);
        return null;
    }
}
