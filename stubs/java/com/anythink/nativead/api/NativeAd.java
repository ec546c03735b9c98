/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which no package registry serves: only the members
 * the app calls. Loads succeed at once with nothing to show; callbacks are posted to the main
 * looper, never run inside the call that starts them.
 */
package com.anythink.nativead.api;

import android.view.View;

/**
 * A self-rendered native ad with no material: binding it leaves the view empty and no event is
 * ever reported.
 */
public class NativeAd {

    public void setNativeEventListener(ATNativeEventListener listener) {
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
    }

    public boolean isNativeExpress() {
        return false;
    }

    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
    }

    public void prepare(ATNativeAdView view, ATNativePrepareExInfo prepareExInfo) {
    }

    public void manualImpressionTrack() {
    }

    public void destory() {
    }
}
