package app.ui.callback;

import com.android.mxt.fragments.VipImgDetailFragment;

import java.util.List;

import rx.functions.Func1;

public final class VipImgDetailCallback implements Func1<Object, Object> {
    public final VipImgDetailFragment fragment;

    public VipImgDetailCallback(VipImgDetailFragment vipImgDetailFragment) {
        this.fragment = vipImgDetailFragment;
    }

    @Override
    public final Object call(Object it) {
        // A List argument is passed on unchecked; any other type throws ClassCastException before
        // importPickedMedia runs.
        this.fragment.importPickedMedia((List) it);
        return null;
    }
}
