/*
 * Hosts a banner ad sized to this view's width and holds off loading while paused. loadBanner
 * either schedules itself on a view handler after a delay or, when loading is enabled, destroys
 * the old banner, builds a new ATBannerView at a 320:50 ratio and requests it. onBannerLoaded
 * attaches that banner once. pause and resume gate loading through loadEnabled. A request blocked
 * while paused stays in loadPending and is retried 3 seconds after resume. Detaching from the
 * window cancels scheduled loads and destroys the banner.
 */
package com.android.mxt.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ads.AdConfig;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

public class AdvertBanner extends FrameLayout implements ATBannerListener {

    /**
     * loadEnabled is false between pause and resume; loadPending stays true until a request is
     * actually sent. bannerLoaded is reset for each new request, so only its first load is attached.
     */
    public boolean loadEnabled = true;
    public boolean loadPending = false;
    public boolean bannerLoaded = false;

    public Handler handler;
    public ATBannerView bannerView;

    public AdvertBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvertBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Does not cancel a delayed load already posted. If that load fires while paused, it returns
     * early with loadPending still true, so resume retries it.
     */
    public void pause() {
        loadEnabled = false;
    }


    public void resume() {
        loadEnabled = true;
        if (loadPending) {
            loadBanner(3000);
        }
    }


    /**
     * Returns the shared handler with every pending callback removed. Scheduling a new delayed
     * load therefore replaces any earlier one instead of stacking with it.
     */
    private Handler getViewHandler() {
        if (handler == null) {
            handler = new Handler(Looper.myLooper());
        }
        handler.removeCallbacksAndMessages(null);
        handler.removeMessages(0);
        return handler;
    }

    public final void destroyBanner() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        removeAllViews();
    }


    public void loadImmediately() {
        loadBanner(0);
    }

    /**
     * 加载Banner广告，delay大于0时延迟后再加载
     */
    public void loadBanner(long delay) {
        // Set before any early return, so a load that is skipped while paused, or is still waiting
        // on its delay, is remembered.
        loadPending = true;

        if (delay > 0) {
            getViewHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadImmediately();
                }
            }, delay);
            return;
        }
        if (!loadEnabled) {
            return;
        }

        // Cleared only once a request will really be sent.
        loadPending = false;

        // The previous banner is destroyed and bannerLoaded is reset, so the first load of this
        // new request is the one attached.
        destroyBanner();
        bannerLoaded = false;
        bannerView = new ATBannerView(getContext());
        // 设置Placement ID
        bannerView.setPlacementId(AdConfig.getInstance().getBannerId());

        // 获取当前View宽度
        int viewWidth = getWidth();

        // 根据当前View的宽度按320:50的比例计算出高度
        int adHeight = viewWidth * 50 / 320;

        // 设置广告请求宽高等信息到这里
        Map<String, Object> localMap = new HashMap<>();
        // Width comes from getWidth, so before layout it is 0 and the request is 0x0. Height uses
        // integer math: a 720px view gives 720*50/320 = 112, with 112.5 truncated.
        localMap.put("key_width", viewWidth);
        localMap.put("key_height", adHeight);
        bannerView.setLocalExtra(localMap);

        bannerView.setBannerAdListener(this);
        // 设置Banner的宽高
        bannerView.setLayoutParams(new LayoutParams(viewWidth, adHeight));
        // 发起广告请求
        bannerView.loadAd();

    }


    @Override
    public void onBannerLoaded() {
        // Later onBannerLoaded calls for the same request are ignored.
        if (bannerLoaded) {
            return;
        }
        bannerLoaded = true;

        // Clears any earlier content so only the current banner is shown.
        removeAllViews();
        if (bannerView != null) {
            addView(bannerView);
        }
    }

    @Override
    public void onBannerFailed(AdError adError) {
        // On failure the view is left empty and no retry is scheduled here.
        removeAllViews();
    }

    @Override
    public void onBannerClicked(ATAdInfo atAdInfo) {

    }

    @Override
    public void onBannerShow(ATAdInfo atAdInfo) {

    }

    @Override
    public void onBannerClose(ATAdInfo atAdInfo) {
        destroyBanner();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels delayed loads so none runs against a detached view, then destroys the banner.
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        destroyBanner();
    }


    @Override
    public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {

    }

    @Override
    public void onBannerAutoRefreshFail(AdError adError) {
    }

}
