package app.ui.callback;

import com.android.mxt.fragments.VipImgDetailFragment;

import java.util.List;

import k.m.f_2;

public final class VipImgDetailCallback implements f_2 {
    public final VipImgDetailFragment fragment;

    public VipImgDetailCallback(VipImgDetailFragment vipImgDetailFragment) {
        this.fragment = vipImgDetailFragment;
    }

    @Override
    public final Object call(Object it) {
        // A List argument is passed on unchecked; any other type throws ClassCastException before
        // insertMedia runs.
        this.fragment.insertMedia((List) it);
        return null;
    }
}
