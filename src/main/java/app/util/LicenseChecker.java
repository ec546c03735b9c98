/*
 * Reads the VIP license stored under a Hawk key, base64-decodes it, decrypts it with a key
 * obtained from native code and parses the JSON into LicenseData. checkVipStatus additionally
 * requires the license's device hash to match this device and the expiry time to be empty or later
 * than now. shouldShowVipTip throttles a prompt by a stored timestamp.
 */
package app.util;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import app.device.OaidUtils;

import com.android.mxt.config.HawkEnum;
import com.android.mxt.dot.LicenseData;
import com.android.mxt.so.SystemNative;
import com.google.gson.Gson;

public class LicenseChecker {

    /**
     * Returns null when nothing is stored, when decryption gives an empty string or when any step
     * throws; unlike checkVipStatus it checks neither device nor expiry.
     */
    public static LicenseData getLicense() {
        LicenseData license = null;
        try {
            String openedLicense = (String) StorageHelper.get(HawkEnum.VIP_LICENSE.getDetail(), null);
            if (!TextUtils.isEmpty(openedLicense)) {
                byte[] licenseBytes = CryptoUtils2.base64Decode(openedLicense);
                String originLicense = CryptoUtils.decrypt(licenseBytes, SystemNative.getKeyPublic(AppUtils2.getContext()));
                if (!TextUtils.isEmpty(originLicense)) {
                    Gson gson = new Gson();
                    return gson.fromJson(originLicense, LicenseData.class);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return license;
    }

    public static Pair<Boolean, Integer> checkVipStatus() {
        String license = (String) StorageHelper.get(HawkEnum.VIP_LICENSE.getDetail(), null);
        try {
            if (!TextUtils.isEmpty(license)) {
                //解密原始的license文件
                byte[] licenseBytes = CryptoUtils2.base64Decode(license);
                String originLicense = CryptoUtils.decrypt(licenseBytes, SystemNative.getKeyPublic(AppUtils2.getContext()));
                if (!TextUtils.isEmpty(originLicense)) {
                    Gson gson = new Gson();
                    LicenseData bean = gson.fromJson(originLicense, LicenseData.class);
                    // equals is called on this device's hash, so a license without a hash simply
                    // fails the match.
                    if (OaidUtils.getOaidHash(AppUtils2.getContext()).equals(bean.getOaidHash())) {
                        String currTime = DateUtils.getCurrentDateTime();
                        String expireTime = bean.getExpireTime();
                        if (TextUtils.isEmpty(expireTime)) {
                            return new Pair<>(true, bean.getSource());
                        } else if (currTime.compareTo(expireTime) < 0) {
                            return new Pair<>(true, bean.getSource());
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Any failure returns false with a null source.
        return new Pair<>(false, null);
    }

    public static boolean shouldShowVipTip() {
        // Zero means no tip time was stored. The stored value is compared with elapsedRealtime,
        // which counts from boot, so it must have been written from that same clock.
        long timestamp = (long) StorageHelper.get(HawkEnum.VIP_AC_TIP_TIME.getDetail(), 0L);
        long now = SystemClock.elapsedRealtime();
        return timestamp == 0L || now - timestamp >= 259200000L;
    }


    public static void checkChangingConfigurations(Activity activity) {
        activity.isChangingConfigurations();
    }
}
