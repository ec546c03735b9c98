/*
 * Holds an activation code, a time string and a license string for one activation. The no-argument
 * constructor leaves all three null for the setters to fill. The two-argument one sets only
 * license and activationCode.
 */
package com.android.mxt.beans;

public class License {

    private String activationCode;
    private String acTime;
    private String license;

    public License() {
    }

    public String getAcTime() {
        return acTime;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public String getLicense() {
        return license;
    }

    public void setAcTime(String acTime) {
        this.acTime = acTime;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setLicense(String license) {
        this.license = license;
    }


    /**
     * The parameter order is license first, then activation code, which is the reverse of the
     * field declarations. acTime stays null.
     */
    public License(String license, String activationCode) {
        this.license = license;
        this.activationCode = activationCode;
    }


}
