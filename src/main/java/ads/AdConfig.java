package ads;

/**
 * Placement ids of every ad slot, as plain local ids. Callers reach the one instance through
 * getInstance() or getConfig(), and some slots through two getter names.
 */
public class AdConfig {

    public volatile static AdConfig instance;

    public static AdConfig getInstance() {
        if (instance == null) {
            synchronized (AdConfig.class) {
                if (instance == null) {
                    instance = new AdConfig();
                }
            }
        }
        return instance;
    }

    public static AdConfig getConfig() {
        return getInstance();
    }

    public String splashId = "mxt_splash";
    public String bannerId = "mxt_banner";
    public String nativeId = "mxt_native";
    public String rewardId = "mxt_reward_video";
    public String interstitialId = "mxt_interstitial";

    public String getSplashId() {
        return splashId;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getNativeId() {
        return nativeId;
    }

    public String getNativeAdId() {
        return nativeId;
    }

    public String getRewardId() {
        return rewardId;
    }

    public String getRewardVideoId() {
        return rewardId;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public String getInterstitialPlacementId() {
        return interstitialId;
    }
}
