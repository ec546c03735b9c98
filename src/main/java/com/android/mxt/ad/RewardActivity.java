/*
 * Plays a rewarded video ad and uses the activity result to report whether the reward was earned.
 * The result starts as RESULT_CANCELED in onCreate and becomes RESULT_OK only in onReward.
 * initData shows a loading message, then either shows an ad that is already ready or starts
 * auto-loading with this activity as the load listener. onRewardVideoAutoLoaded attaches OPEN_DATA
 * as user data and shows the ad. Closing the ad finishes the activity; a play failure shows the
 * error and finishes.
 */
package com.android.mxt.ad;

import android.content.Intent;
import android.os.Bundle;

import ads.AdConfig;
import ads.RewardVideoManager;
import app.util.AppUtils2;

import com.android.mxt.R;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.net.BaseResponse;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;

/**
 * 激励广告界面
 */
public class RewardActivity extends TransitionActivity implements ATRewardVideoAutoLoadListener {

    // 广告是否已经被展示了
    public boolean adShown = false;

    /**
     * reloadPending and playClicked are only set here, reset in onDestroy, or recorded on click.
     */
    public boolean reloadPending = false;
    public boolean playClicked;

    @Override
    public void initData() {
        showLoadingMessage(AppUtils2.getString(R.string.loading_ad));
        loadRewardAd();
    }

    @Override
    public void initViews() {
        setRightText(AppUtils2.getString(R.string.goto_the_browser))
                .setRightVisibility(0);
    }


    @Override
    public void initListeners() {

    }


    @Override
    public void finish() {
        super.finish();
    }

    public void finishWithError(String message) {
        showToastError(message);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_loading_view);
        // loadingView must be looked up before initData uses the loading helpers; it is registered
        // as a lifecycle observer so it follows this activity's lifecycle.
        loadingView = findViewById(R.id.loading);
        //绑定Activity生命周期
        getLifecycle().addObserver(loadingView);

        // 成功前一直是失败的状态
        setResult(RESULT_CANCELED);
    }


    @Override
    public void onDestroy() {
        adShown = false;
        reloadPending = false;
        super.onDestroy();
    }

    public void loadRewardAd() {
        String rewardAdId = AdConfig.getInstance().getRewardId();

        // 判断广告是否处于已经加载好的状态
        ATAdStatusInfo atAdStatusInfo =
                ATRewardVideoAutoAd.checkAdStatus(rewardAdId);
        // When a cached ad is already ready, it is shown at once and auto-load initialisation is
        // skipped.
        if (atAdStatusInfo.isReady()) {
            showRewardAd();
            return;
        }
        ATRewardVideoAutoAd.init(this, new String[]{rewardAdId}, this);
    }


    /**
     * adShown stops a second show if both a ready ad and a later load callback reach here. It is
     * set only after show returns without throwing, so a failed show can be retried on the next
     * load callback.
     */
    public final void showRewardAd() {
        hideLoading();
        if (adShown) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        try {
            ATRewardVideoAutoAd.show(this, AdConfig.getInstance().getRewardId(), rewardListener);
            adShown = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRewardVideoAutoLoaded(String placementId) {
        // Passes the OPEN_DATA long extra (0 when absent) as user data for the placement before
        // showing.
        RewardVideoManager.setUserData(placementId, getIntent().getLongExtra("OPEN_DATA", 0));

        showRewardAd();
    }


    @Override
    public void onRewardVideoAutoLoadFail(String id, AdError adError) {
        // A load failure shows the error in the loading view and leaves the activity open.
        showLoadingError(2131492989, adError.getFullErrorInfo());
    }


    public ATRewardVideoAutoEventListener rewardListener = new ATRewardVideoAutoEventListener() {
        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
            finishWithError(adError.getFullErrorInfo());
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
            // The result at finish is RESULT_OK if onReward already ran, otherwise the
            // RESULT_CANCELED set in onCreate.
            finish();
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
            playClicked = true;
        }

        @Override
        public void onReward(ATAdInfo atAdInfo) {
            Intent intent = new Intent();
            intent.putExtras(new Bundle());
            // Sends an empty extras bundle; success is carried by RESULT_OK alone.
            setResult(RESULT_OK, intent);
        }
    };

    @Override
    public <T extends BaseResponse> void onResponse(T response) {
    }
}
