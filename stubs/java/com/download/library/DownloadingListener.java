package com.download.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in of the Downloader library's DownloadingListener (com.download.library, not served).
 */
public interface DownloadingListener {

    /** Marks a callback that runs on the main thread. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface MainThread {
    }

    /** downloaded and length in bytes (length -1 when unknown), usedTime in milliseconds. */
    void onProgress(String url, long downloaded, long length, long usedTime);
}
