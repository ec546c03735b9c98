package com.download.library;

/**
 * Stand-in of the Downloader library's Extra (com.download.library, not served): what one download
 * was asked with.
 */
public class Extra {

    String url;
    String userAgent;
    String contentDisposition;
    String mimetype;
    long contentLength = -1L;
    boolean quickProgress;
    boolean enableIndicator;
    boolean autoOpen;
    int retry;
    long blockMaxTime = 5 * 60 * 1000L;

    Extra() {
    }
}
