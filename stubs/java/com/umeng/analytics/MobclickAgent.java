/*
 * Stand-in for the Umeng analytics SDK: only the members the app calls, and nothing is sent.
 * The served SDK (com.umeng.umsdk:common / :analytics) reports to Umeng's servers once it is
 * initialised, and its two served artifacts carry clashing copies of the same classes.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
    }
}
