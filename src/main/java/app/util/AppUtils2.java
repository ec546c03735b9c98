package app.util;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import androidx.annotation.NonNull;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AppUtils2 {
    public static Context context;

    /**
     * 判断列表是否非空
     *
     * @param list  判断的实体列表
     * @return {@code true}: 非空<br>{@code false}: 为 null 或为空
     */
    public static boolean isNotEmpty(List list) {
        // A null list counts as empty.
        return list != null && list.size() > 0;
    }

    /**
     * 获取字符串资源
     *
     * @param res 字符串资源 id
     * @return 资源对应的字符串
     */
    public static String getResourceString (int res) {
        // Requires initialize to have run first, since context is otherwise null.
        return context.getResources().getString(res);
    }

    public static String getString(int res) {
        return getResourceString(res);
    }

    /**
     * 判断列表是否为空，null 也算空
     */
    public static boolean isListEmpty(List list) {
        return !isNotEmpty(list);
    }

    /**
     * 保存 Application Context，并在 SDK 24 及以上重置 VmPolicy
     *
     * @param context 任意 Context
     */
    public static void initialize(@NonNull Context context) {
        // Keeps the application context rather than an Activity, so the static field does not hold
        // an Activity alive.
        AppUtils2.context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
    }

    /**
     * 记录埋点数据，data 依次为键、值交替排列
     */
    public static void trackEvent(String event, String... data) {
        Map<String, Object> map = new HashMap<>();
        // Called with no data, nothing is sent.
        if (data == null || data.length <= 0) {
            return;
        }
        try {
            // Example: ("position", "home") gives one pair, position=home. An odd count such as
            // ("a","b","c") leaves "c" with no value. The access to data[i + 1] then throws, and
            // the event is dropped.
            for (int i = 0; i < data.length; i += 2) {
                map.put(data[i], data[i + 1]);
            }

            MobclickAgent.onEventObject(context, event, map);
        } catch (Throwable tr) {
            // 埋点失败时忽略
        }
    }

    /**
     * 预览埋点
     */
    public static void trackPreview(String position) {
        trackEvent("preview", "position", position);
    }

    /**
     * 点击埋点
     */
    public static void trackClick(String position) {
        trackEvent("click", "position", position);
    }

    /**
     * 只记录事件名的埋点
     */
    public static void logEvent(String event) {
        try {
            MobclickAgent.onEventObject(context, event, new HashMap<>());
        } catch (Throwable tr) {
            // 埋点失败时忽略
        }
    }

    public static Context getContext() {
        Context appContext = context;
        // Throws NullPointerException when initialize has not been called.
        Objects.requireNonNull(appContext, "u should init first");
        return appContext;
    }
}
