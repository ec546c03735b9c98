/*
 * Loads one native ad at a time through the AnyThink SDK and hands the result to a single waiting
 * listener. loadAd stores the listener, sets size extras, and then either answers at once from a
 * ready cache or starts a request. The SDK then calls back into this object, which forwards to
 * notifySuccess or notifyFailure. Both clear the stored listener before calling it, so each
 * listener hears at most one outcome, and a new loadAd replaces any listener still waiting.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;

import java.util.HashMap;
import java.util.Map;

public class NativeAdManager implements ATNativeNetworkListener {

    public volatile static NativeAdManager instance;

    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager();
                }
            }
        }
        return instance;
    }

    public boolean loading = false;
    public Callback2 callback;

    public interface Callback2 {
        void onAdLoaded(NativeAd nativeAd);

        void onAdFailed(int errorCode, String errorMessage);
    }

    public final void notifyFailure(String err) {
        if (callback != null) {
            Callback2 local = callback;
            callback = null;
            local.onAdFailed(0, err);
        }
    }

    public ATNative nativeAd;

    public void loadAd(final Context act, final String key, int maxWidth, final Callback2 listener) {
        callback = listener;
        if (TextUtils.isEmpty(key)) {
            notifyFailure("无效的代码位");
            return;
        }
        // The ATNative is built on the first call only, so it keeps that call's context and
        // placement key for all later loads.
        if (nativeAd == null) {
            nativeAd = new ATNative(act, key, this);
        }
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", maxWidth);
        localExtra.put("key_height", ViewGroup.LayoutParams.WRAP_CONTENT);
        localExtra.put("gdtad_height", ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeAd.setLocalExtra(localExtra);
        if (nativeAd.checkAdStatus().isReady()) {
            notifySuccess();
        } else {
            nativeAd.makeAdRequest();
        }
    }

    public final void notifySuccess() {
        if (callback != null) {
            Callback2 local = callback;
            callback = null;
            // The SDK may report an ad as loaded yet return no ad, and that case is passed on as a
            // failure with code 0.
            NativeAd ad = nativeAd.getNativeAd();
            if (ad != null) {
                local.onAdLoaded(ad);
            } else {
                local.onAdFailed(0, "no native");
            }
        }

    }

    @Override
    public void onNativeAdLoaded() {
        notifySuccess();
    }

    @Override
    public void onNativeAdLoadFail(AdError adError) {
        notifyFailure(adError.getFullErrorInfo());
    }
}
