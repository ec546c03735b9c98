package app.util;

import android.content.Context;

/**
 * Feature flags by id, kept in StorageHelper under "feature_" + id. A flag that was never set is
 * off.
 */
public class FeatureSwitch {

    public static boolean isOn(Context context, String id) {
        Object value = StorageHelper.get("feature_" + id, Boolean.FALSE);
        return Boolean.TRUE.equals(value);
    }
}
