/*
 * Starts the AnyThink SDK and keeps a rewarded video preloaded for the placement id held by
 * AdConfig. loadRewardVideo skips work when no id is configured or an ad is already ready, and
 * otherwise registers the placement for automatic loading. setUserData attaches a user id to the
 * placement as local extra data.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.util.AppUtils;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoManager {

    public static void initSdk(Context context) {
        // Network logs and the ad logo are shown only in debuggable builds.
        ATSDK.setNetworkLogDebug(AppUtils.isDebuggable());
        ATSDK.setAdLogoVisible(AppUtils.isDebuggable());
        ATSDK.init(context, "YOUR_APP_ID", "YOUR_APP_KEY");
    }

    public static void loadRewardVideo(Activity activity) {
        String placementId = AdConfig.getInstance().getRewardVideoId();
        if (TextUtils.isEmpty(placementId)) return;

        boolean ready = ATRewardVideoAutoAd.isAdReady(placementId);
        if (ready) {
            return;
        }

        setUserData(placementId, 0L);
        String[] adUnitId = new String[]{placementId};
        ATRewardVideoAutoAd.init(activity, adUnitId, new ATRewardVideoAutoLoadListener() {
            @Override
            public void onRewardVideoAutoLoaded(String placementId) {
                setUserData(placementId, 0L);
            }

            @Override
            public void onRewardVideoAutoLoadFail(String placementId, AdError adError) {}
        });
    }

    public static void setUserData(String placementId, Long userId) {
        // userId is unboxed here, so it must not be null; a value of 0 leaves the placement's
        // extras untouched.
        if (userId == 0) return;

        if (!TextUtils.isEmpty(placementId)) {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("user_custom_data", userId);
                ATRewardVideoAutoAd.setLocalExtra(placementId, map);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
