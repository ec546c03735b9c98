package com.android.mxt.beans;

/**
 * One label/value row of a contact's detail page; key is the contact field's name.
 */
public class EmailDetailBean {
    private String key;
    private String label;
    private String value;

    public EmailDetailBean(String key, String label, String value) {
        this.key = key;
        this.label = label;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
