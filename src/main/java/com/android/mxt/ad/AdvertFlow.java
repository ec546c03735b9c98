/*
 * Shows one native ad inside the container from the advert_flow layout. loadNativeAd looks up the
 * container and asks NativeAdManager for an ad at the given width, with this view as callback.
 * onAdLoaded renders only the first ad delivered, into a new ATNativeAdView. clearAd destroys the
 * ad and empties the container. It runs when the ad's close button is pressed or the view is
 * detached.
 */
package com.android.mxt.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ads.AdConfig;
import ads.NativeAdManager;
import app.util.ViewTextUtils;

import com.android.mxt.R;
import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.NativeAd;

/**
 * 信息流广告
 */
public class AdvertFlow extends FrameLayout implements NativeAdManager.Callback2, ATNativeEventListener {

    /**
     * Set to true after the first ad is rendered and set nowhere else, so later onAdLoaded calls,
     * even after clearAd, leave the view as it is.
     */
    public boolean rendered = false;
    public FrameLayout container;

    public NativeAd nativeAd;


    public AdvertFlow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvertFlow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.advert_flow, this);
    }

    public void clearAd() {
        if (nativeAd != null) {
            // The reference is nulled after destroy, so a second clearAd (close button, then
            // detach) does not destroy it again.
            nativeAd.destory();
            nativeAd = null;
        }
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void loadNativeAd(int containerWidth, String tag) {
        // The container must be found before loading, because onAdLoaded returns without rendering
        // while it is null.
        container = findViewById(R.id.container);

        // 加载广告
        NativeAdManager.getInstance().loadAd(getContext(), AdConfig.getInstance().getNativeId(), containerWidth, this);
    }

    @Override
    public void onAdLoaded(NativeAd ad) {
        if (container == null) {
            return;
        }
        if (rendered) {
            return;
        }
        rendered = true;

        // 清除视图
        container.removeAllViews();

        nativeAd = ad;

        // Any exception from the SDK calls below is caught and printed. Whatever was already added
        // to the container stays there.
        try {
            // 手动调用展示追踪事件
            nativeAd.manualImpressionTrack();

            // 设置监听器
            nativeAd.setNativeEventListener(this);

            // 创建用于渲染广告的容器
            ATNativeAdView adView = new ATNativeAdView(getContext());
            container.addView(adView);

            // 模板广告需要先渲染广告容器
            if (nativeAd.isNativeExpress()) {
                nativeAd.renderAdContainer(adView, null);
            }

            // 使用广告对象将数据填充至广告视图
            nativeAd.prepare(adView, new ATNativePrepareExInfo());

            nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView nativeAdView, ATAdInfo atAdInfo) {
                    clearAd();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAdFailed(int code, String message) {
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        clearAd();
    }

    @Override
    public void onAdImpressed(ATNativeAdView adView, ATAdInfo atAdInfo) {
        if (container == null) {
            return;
        }
        // A view can have only one parent and addView throws if it already has one, so adView is
        // detached first and then placed in this container.
        ViewTextUtils.removeFromParent(adView);
        container.addView(adView);
    }

    @Override
    public void onAdClicked(ATNativeAdView nativeAdView, ATAdInfo atAdInfo) {

    }

    @Override
    public void onAdVideoStart(ATNativeAdView nativeAdView) {

    }

    @Override
    public void onAdVideoEnd(ATNativeAdView nativeAdView) {

    }

    @Override
    public void onAdVideoProgress(ATNativeAdView nativeAdView, int i) {

    }
}
