package com.android.mxt.beans;

/**
 * The login key and PIN written at registration; serialized with Gson as {"key":..,"value":..}.
 */
public class Kv {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
