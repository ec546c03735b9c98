package app.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import app.util.HashUtils;

/**
 * The device id the app sends with licence, pay and feedback requests. The system advertising id
 * (OAID) needs a vendor SDK the app doesn't ship, so this is an id made once per install and kept
 * in the app's preferences.
 */
public class OaidUtils {
    private static final String PREFS = "oaid";
    private static final String KEY = "oaid";

    public static synchronized String getOaid(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String oaid = prefs.getString(KEY, null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, oaid).apply();
        }
        return oaid;
    }

    /**
     * MD5 hex of getOaid; licences name the device by this value.
     */
    public static String getOaidHash(Context context) {
        return HashUtils.digest(getOaid(context));
    }
}
