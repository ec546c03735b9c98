/*
 * Stand-in for the Umeng analytics SDK: only the members the app calls, and nothing is sent.
 * The served SDK (com.umeng.umsdk:common / :analytics) reports to Umeng's servers once it is
 * initialised, and its two served artifacts carry clashing copies of the same classes.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType,
                            String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
