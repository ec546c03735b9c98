/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which no package registry serves: only the members
 * the app calls. Loads succeed at once with nothing to show; callbacks are posted to the main
 * looper, never run inside the call that starts them.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdStatusInfo;

import java.util.Map;

/**
 * Native loader with a cache of one ad: a request fills it at once, getNativeAd takes it out.
 */
public class ATNative {
    private final ATNativeNetworkListener listener;
    private NativeAd cachedAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    /**
     * Sizes for the ad; with nothing to show, none are needed.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(cachedAd != null);
    }

    public void makeAdRequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cachedAd = new NativeAd();
                listener.onNativeAdLoaded();
            }
        });
    }

    public NativeAd getNativeAd() {
        NativeAd ad = cachedAd;
        cachedAd = null;
        return ad;
    }
}
