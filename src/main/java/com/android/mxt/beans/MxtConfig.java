package com.android.mxt.beans;

/**
 * Config stored as JSON inside an encrypted package: the inner archive name, its password and
 * the version or device id of the maker.
 */
public class MxtConfig {
    private String name;
    private String password;
    private String version;

    public MxtConfig(String name, String password, String version) {
        this.name = name;
        this.password = password;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getVersion() {
        return version;
    }
}
