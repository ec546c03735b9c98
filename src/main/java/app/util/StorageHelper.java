/*
 * Wraps Hawk; get returns the given default whenever the key is absent.
 */
package app.util;

import com.orhanobut.hawk.Hawk;

public class StorageHelper {


    public static Object get(String key, Object defaultValue) {
        if(contains(key)) {
            return Hawk.get(key);
        }
        return defaultValue;
    }

    public static boolean contains(String key) {
        return Hawk.contains(key);
    }

    public static boolean put(String key, Object value) {
        return Hawk.put(key, value);
    }
}
