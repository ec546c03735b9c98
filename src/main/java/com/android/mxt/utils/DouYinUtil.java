/*
 * Opens pages of a target app from this one by picking the first installed of three candidate
 * packages, mapping it to a URL scheme prefix and firing an ACTION_VIEW intent restricted to that
 * package. The profile and video entry points differ only in the path segment they pass to
 * jumpDouYinPage. jumpDouYinIndex instead launches a fixed splash activity by component name. The
 * enum singleton holds no state, so calls need no order.
 */
package com.android.mxt.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public enum DouYinUtil {
    INSTANCE;
    /**
     * 抖音主包名
     */
    private static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    /**
     * 极速版包名
     */
    private static final String JI_SU_PACKAGE = "com.ss.android.article.video";
    /**
     * 火山版包名
     */
    private static final String HUO_SHAN_PACKAGE = "com.ss.android.ugc.live";
    /**
     * 抖音 url 前缀
     */
    private static final String DOUYIN_URL_PREFIX = "snssdk1128://";
    /**
     * 火山与极速 url 前缀
     */
    private static final String JI_SU_URL_PREFIX = "snssdk1112://";

    /**
     * Nothing checks that the main package is installed, so startActivity throws
     * ActivityNotFoundException when it is absent. NEW_TASK lets a non-Activity context start it.
     */
    public void jumpDouYinIndex( Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName comp = new ComponentName(DOUYIN_PACKAGE, "com.ss.android.ugc.aweme.splash.SplashActivity");
        intent.setComponent(comp);
        context.startActivity(intent);
    }

    /**
     * 跳转抖音用户主页
     *
     * @param context 上下文
     * @param userId 用户id
     */
    public void jumpDouYinUserIndex(Context context,String userId) {
        jumpDouYinPage(context, userId, true);
    }

    /**
     * 跳转抖音视频播放页
     *
     * @param context 上下文
     * @param videoId 视频id
     */
    public void jumpDouYinVideoPage(Context context,String videoId) {
        jumpDouYinPage(context, videoId, false);
    }

    /**
     * 跳转抖音
     *
     * @param context      上下文
     * @param id           对应页面的id
     * @param pageTypeFlag 页面类型，true 表示跳转用户主页，false 表示跳转视频播放页
     */
    private void jumpDouYinPage(Context context, String id, boolean pageTypeFlag) {
        // Example: id "123" with pageTypeFlag true gives "user/profile/123". The id is appended
        // unescaped, and a null id becomes "null".
        String path = pageTypeFlag ? "user/profile/" : "aweme/detail/";
        path = path + id;
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        String targetPackageName = getTargetPackageName(context);
        // Null means none of the three packages is installed, so the user gets a toast and nothing
        // launches.
        if (targetPackageName == null) {
            Toast.makeText(context, "请先安装抖音应用", Toast.LENGTH_SHORT).show();
            return;
        }
        String targetPrefix = getUrlPrefix(targetPackageName);
        // An empty prefix means the package matched no case in getUrlPrefix; the guard keeps a
        // bare path from being launched.
        if (targetPrefix.isEmpty()) {
            Toast.makeText(context, "无法识别该版本抖音", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(targetPrefix + path);
        videoIntent.setData(uri);
        // Restricting the intent to the chosen package keeps other apps that handle the same
        // scheme from receiving it.
        videoIntent.setPackage(targetPackageName);
        videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(videoIntent);
    }

    /**
     * Checks in fixed priority order: the main package, then JI_SU, then HUO_SHAN. Returns the
     * first one installed, or null.
     */
    private String getTargetPackageName(Context context) {
        String result = null;
        if (checkAppInstalled(context, DOUYIN_PACKAGE)) {
            result = DOUYIN_PACKAGE;
        } else if (checkAppInstalled(context, JI_SU_PACKAGE)) {
            result = JI_SU_PACKAGE;
        } else if (checkAppInstalled(context, HUO_SHAN_PACKAGE)) {
            result = HUO_SHAN_PACKAGE;
        }
        return result;
    }

    private String getUrlPrefix(String packageName) {
        String result = "";
        // A String switch needs a non-null argument, and the only caller passes a checked package.
        // JI_SU and HUO_SHAN fall through to share one prefix.
        switch (packageName) {
            case DOUYIN_PACKAGE:
                result = DOUYIN_URL_PREFIX;
                break;
            case JI_SU_PACKAGE:
            case HUO_SHAN_PACKAGE:
                result = JI_SU_URL_PREFIX;
                break;
        }
        return result;
    }

    /**
     * 检测安装应用
     *
     * @param context 上下文
     * @param packageName 应用包名
     * @return 是否安装 true 表示安装
     */
    private boolean checkAppInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        PackageInfo info;
        try {
            // Succeeds for an installed package and throws NameNotFoundException otherwise, which
            // becomes false.
            info = context.getPackageManager().getPackageInfo(packageName, 1);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        return info != null;
    }
}
