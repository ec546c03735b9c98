package com.download.library;

import android.content.Context;

/**
 * Stand-in of the Downloader library's ResourceRequest (com.download.library, not served): the
 * settings of one download, then enqueue.
 */
public class ResourceRequest {

    private final Context context;
    private final Extra extra = new Extra();

    ResourceRequest(Context context, String url) {
        this.context = context;
        extra.url = url;
    }

    /** Progress is reported about five times a second instead of once a second. */
    public ResourceRequest quickProgress() {
        extra.quickProgress = true;
        return this;
    }

    /** Shows the download in a notification until it completes, and after. */
    public ResourceRequest setEnableIndicator(boolean enableIndicator) {
        extra.enableIndicator = enableIndicator;
        return this;
    }

    /** Opens the file when it is downloaded, unless onResult handled it. */
    public ResourceRequest autoOpenIgnoreMD5() {
        extra.autoOpen = true;
        return this;
    }

    public ResourceRequest setRetry(int retry) {
        extra.retry = Math.max(0, retry);
        return this;
    }

    /** A download whose bytes don't grow for this long (ms) is cancelled and retried. */
    public ResourceRequest setBlockMaxTime(long blockMaxTime) {
        extra.blockMaxTime = blockMaxTime;
        return this;
    }

    /** What the web page gave with the link; used by AgentWeb's download listener. */
    public ResourceRequest setPageInfo(String userAgent, String contentDisposition, String mimetype, long contentLength) {
        extra.userAgent = userAgent;
        extra.contentDisposition = contentDisposition;
        extra.mimetype = mimetype;
        extra.contentLength = contentLength;
        return this;
    }

    /** Starts the download; call on the main thread. */
    public void enqueue(DownloadListenerAdapter listener) {
        new DownloadTask(context, extra, listener != null ? listener : new DownloadListenerAdapter()).start();
    }
}
