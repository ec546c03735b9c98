/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which no package registry serves: only the members
 * the app calls. Loads succeed at once with nothing to show; callbacks are posted to the main
 * looper, never run inside the call that starts them.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Auto-loading reward video. A placement passed to init is loaded at once and stays ready (the
 * SDK reloads after each show). Showing "plays" nothing and reports play start, reward, play end
 * and close, in that order.
 */
public class ATRewardVideoAutoAd {

    /**
     * Test switch, never set by the app: while it holds a message, nothing is ready and every load
     * fails with it.
     */
    public static String testLoadError;

    private static final Set<String> READY = new HashSet<>();

    public static synchronized void init(Context context, String[] placementIds,
                                         final ATRewardVideoAutoLoadListener listener) {
        final String error = testLoadError;
        Handler main = new Handler(Looper.getMainLooper());
        for (final String placementId : placementIds) {
            if (error == null) {
                READY.add(placementId);
            } else {
                READY.remove(placementId);
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        listener.onRewardVideoAutoLoaded(placementId);
                    } else {
                        listener.onRewardVideoAutoLoadFail(placementId, new AdError("-1", error));
                    }
                }
            });
        }
    }

    public static synchronized boolean isAdReady(String placementId) {
        return testLoadError == null && READY.contains(placementId);
    }

    public static ATAdStatusInfo checkAdStatus(String placementId) {
        return new ATAdStatusInfo(isAdReady(placementId));
    }

    /**
     * The SDK sends these extras with its server-side reward notice; the stand-in has no server.
     */
    public static void setLocalExtra(String placementId, Map<String, Object> localExtra) {
    }

    public static void show(Activity activity, String placementId,
                            final ATRewardVideoAutoEventListener listener) {
        final ATAdInfo adInfo = new ATAdInfo();
        Handler main = new Handler(Looper.getMainLooper());
        if (!isAdReady(placementId)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoAdPlayFailed(new AdError("-2", "no ad ready"), adInfo);
                }
            });
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdPlayStart(adInfo);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onReward(adInfo);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdPlayEnd(adInfo);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdClosed(adInfo);
            }
        });
    }
}
