/*
 * Declares static native methods implemented in a native library, which the static block loads
 * once on first use of the class.
 */
package com.android.mxt.so;

import android.content.Context;

public class SystemNative {

    static {
        // A missing library throws UnsatisfiedLinkError here, so no method below becomes callable.
        System.loadLibrary("-mxt");
    }
    public static native int isRoot();
    public static native int signature(Context context);
    public static native String getShareKey(Context context);
    public static native String getKeyPublic(Context context);
    public static native String getPublicKey(Context context);
    public static native String getApi(Context context);
    public static native String getMxt(Context context);
    public static native boolean isOldUser(Context context);
    public static native String getWxAppId(Context context);
    public static native String getPk(Context context);

}
