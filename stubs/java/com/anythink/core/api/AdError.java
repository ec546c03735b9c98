/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which no package registry serves: only the members
 * the app calls. Loads succeed at once with nothing to show; callbacks are posted to the main
 * looper, never run inside the call that starts them.
 */
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getFullErrorInfo() {
        return "code:[ " + code + " ]desc:[ " + desc + " ]";
    }
}
