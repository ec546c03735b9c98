package com.download.library;

import android.net.Uri;

/**
 * Stand-in of the Downloader library's DownloadListenerAdapter (com.download.library, not served):
 * the callbacks of one download, all on the main thread.
 */
public class DownloadListenerAdapter implements DownloadingListener {

    public void onStart(String url, String userAgent, String contentDisposition, String mimetype,
                        long contentLength, Extra extra) {
    }

    @Override
    @MainThread
    public void onProgress(String url, long downloaded, long length, long usedTime) {
    }

    /**
     * throwable is null on success, path is the saved file then. Return true when the result is
     * handled here, so the file is not opened automatically.
     */
    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
        return false;
    }
}
