/*
 * Carries two host lists, a blocked list and a white list. Each is read and replaced through a
 * plain getter and setter, and stays null until set.
 */
package com.android.mxt.beans;

import java.util.List;

public class InitBean {

    /**
     * 黑名单
     */
    private List<String> blockedHosts;


    /**
     * 白名单
     */
    private List<String> whiteHosts;

    public List<String> getBlockedHosts() {
        return blockedHosts;
    }

    public List<String> getWhiteHosts() {
        return whiteHosts;
    }

    public void setBlockedHosts(List<String> blockedHosts) {
        this.blockedHosts = blockedHosts;
    }

    public void setWhiteHosts(List<String> whiteHosts) {
        this.whiteHosts = whiteHosts;
    }
}
