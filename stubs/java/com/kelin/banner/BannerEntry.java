package com.kelin.banner;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the kelin BannerView library (JitPack only, not on Maven Central): the page model
 * of one banner page, with the members the app implements.
 */
public interface BannerEntry<VALUE> {

    View onCreateView(ViewGroup parent);

    void onBindData(View view);

    void unbindData(View view);

    CharSequence getTitle();

    CharSequence getSubTitle();

    VALUE getValue();

    boolean theSame(BannerEntry newEntry);
}
