/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which no package registry serves: only the members
 * the app calls. Loads succeed at once with nothing to show; callbacks are posted to the main
 * looper, never run inside the call that starts them.
 */
package com.anythink.core.api;

import android.content.Context;

/**
 * Nothing to set up: the stand-in has no network, no account, no log and no ad logo.
 */
public class ATSDK {

    public static void init(Context context, String appId, String appKey) {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void setAdLogoVisible(boolean visible) {
    }
}
