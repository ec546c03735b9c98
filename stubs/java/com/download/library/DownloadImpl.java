package com.download.library;

import android.content.Context;

/**
 * Stand-in of the Downloader library (com.download.library, AgentWeb's companion), which is not
 * served: the entry that makes download requests.
 */
public class DownloadImpl {

    private static volatile DownloadImpl instance;

    private final Context context;

    private DownloadImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DownloadImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadImpl.class) {
                if (instance == null) {
                    instance = new DownloadImpl(context);
                }
            }
        }
        return instance;
    }

    public ResourceRequest with(String url) {
        return new ResourceRequest(context, url);
    }
}
