/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which no package registry serves: only the members
 * the app calls. Loads succeed at once with nothing to show; callbacks are posted to the main
 * looper, never run inside the call that starts them.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

/**
 * An interstitial that is ready as soon as it is loaded and shows nothing.
 */
public class ATInterstitial {
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
    }

    public void load() {
        ready = true;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
    }
}
