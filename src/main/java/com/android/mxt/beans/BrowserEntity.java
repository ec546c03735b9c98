package com.android.mxt.beans;

/**
 * A search engine from the server's browser menu: type matches BrowserEngineType.getType(), host
 * is the home page and search the prefix a query is appended to.
 */
public class BrowserEntity {
    private int type;
    private String host;
    private String search;

    public int getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public String getSearch() {
        return search;
    }
}
