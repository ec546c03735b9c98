package app.util;

import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

public class UrlUtils {

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * An http or https address with a host, e.g. "https://example.com/a"; a bare host is not one.
     */
    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }
}
