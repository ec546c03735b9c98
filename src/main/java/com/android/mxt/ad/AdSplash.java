/*
 * Loads a splash ad into this layout and reports a single outcome to a callback. loadSplash stores
 * the callback and a weak reference to the activity, sizes the request to the screen, starts a
 * 10-second timer and requests the ad. The SDK listener methods then either show the ad or end in
 * reportFailure. Every exit goes through reportFailure, including the ad being dismissed; it
 * cancels the timer and delivers a TextValue that holds an error text, or null after a normal
 * dismiss.
 */
package com.android.mxt.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ads.AdConfig;
import ads.TextValue;
import ads.TextValueCallback;
import app.util.ScreenUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * App启动广告
 */
public class AdSplash extends FrameLayout implements ATSplashAdListener {

    public Handler timeoutHandler;
    public ATSplashAd splashAd;
    public WeakReference<Activity> activityRef;
    public TextValueCallback listener;


    public AdSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSplash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Delivers the outcome at most once. The listener is cleared before it is called, so a later
     * timeout, error or dismiss finds it null and does nothing. Pending timer callbacks are
     * removed first, so the 10-second runnable cannot fire after a result has been given.
     */
    public final void reportFailure(String message) {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        if (listener != null) {
            TextValueCallback callback = listener;
            listener = null;

            TextValue result = new TextValue();
            result.setValue(message);
            callback.onTextValue(result);
        }
    }


    public void loadSplash(Activity activity, TextValueCallback callback) {
        listener = callback;
        // Held weakly so a pending ad request does not keep a closed activity alive; onAdLoaded
        // checks it before showing.
        activityRef = new WeakReference<>(activity);

        String splashAdID = AdConfig.getInstance().getSplashId();
        if (TextUtils.isEmpty(splashAdID)) {
            reportFailure("id empty");
            return;
        }

        splashAd = new ATSplashAd(getContext(), splashAdID, this);

        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", ScreenUtils.getScreenShortSide());
        // Height leaves 100dp of the long side free. For example, a 1080x2340 screen at 3x density
        // gives a request 1080 wide and 2340 - 300 = 2040 high.
        localMap.put("key_height", ScreenUtils.getScreenLongSide() - ScreenUtils.dpToPx(100.0F));
        splashAd.setLocalExtra(localMap);


        // 10秒超时
        this.timeoutHandler = new Handler(Looper.myLooper());
        // The handler runs on the calling thread's looper and is created before loadAd, so each
        // result path can cancel it.
        this.timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportFailure("time out");
            }
        }, 10000);

        splashAd.loadAd();
    }


    @Override
    public void onAdLoaded(boolean b) {
        // The timer is cancelled once loading succeeds. If the activity is gone or finishing, a
        // failure is reported instead of showing the ad.
        removeAllViews();
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        // Activity仍然存在时展示广告
        if (splashAd != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            splashAd.show(activityRef.get(), this);
        } else {
            reportFailure("unknown ad");
        }
    }

    @Override
    public void onNoAdError(AdError adError) {
        reportFailure(adError.getFullErrorInfo());
    }

    @Override
    public void onAdLoadTimeout() {
        reportFailure("time out");
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {

    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {

    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
        // Reports the end with a null value, which tells the callback the ad closed normally
        // rather than failed.
        reportFailure(null);
    }
}
