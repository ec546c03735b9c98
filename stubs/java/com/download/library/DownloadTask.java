/*
 * Hands the file to the platform DownloadManager and polls its row on the main thread, unlike the
 * Downloader library, which fetches the file itself over HTTP on its own worker threads.
 */
package com.download.library;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import java.io.IOException;

/**
 * Part of the Downloader stand-in (com.download.library, not served): one download run by the
 * platform DownloadManager, whose state is read on the main thread and reported to the listener.
 */
class DownloadTask implements Runnable {

    private final Context context;
    private final Extra extra;
    private final DownloadListenerAdapter listener;
    private final DownloadManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long id = -1L;
    private int attempts;
    private long startTime;
    private long lastBytes = -1L;
    private long lastChange;

    DownloadTask(Context context, Extra extra, DownloadListenerAdapter listener) {
        this.context = context;
        this.extra = extra;
        this.listener = listener;
        this.manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    void start() {
        startTime = SystemClock.elapsedRealtime();
        listener.onStart(extra.url, extra.userAgent, extra.contentDisposition, extra.mimetype,
                extra.contentLength, extra);
        enqueue();
    }

    private void enqueue() {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(extra.url));
            if (!TextUtils.isEmpty(extra.userAgent)) {
                request.addRequestHeader("User-Agent", extra.userAgent);
            }
            String cookie = CookieManager.getInstance().getCookie(extra.url);
            if (!TextUtils.isEmpty(cookie)) {
                request.addRequestHeader("Cookie", cookie);
            }
            if (!TextUtils.isEmpty(extra.mimetype)) {
                request.setMimeType(extra.mimetype);
            }
            String fileName = URLUtil.guessFileName(extra.url, extra.contentDisposition, extra.mimetype);
            request.setTitle(fileName);
            request.setNotificationVisibility(extra.enableIndicator
                    ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                    : DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            id = manager.enqueue(request);
        } catch (RuntimeException e) {
            finish(e, null);
            return;
        }
        lastBytes = -1L;
        lastChange = SystemClock.elapsedRealtime();
        handler.postDelayed(this, interval());
    }

    private long interval() {
        return extra.quickProgress ? 200L : 1000L;
    }

    /** One look at the download's state. */
    @Override
    public void run() {
        int status;
        long bytes;
        long total;
        String localUri;
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor == null || !cursor.moveToFirst()) {
                finish(new IOException("download was removed: " + extra.url), null);
                return;
            }
            status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            bytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
        }
        long now = SystemClock.elapsedRealtime();
        long length = total > 0 ? total : extra.contentLength;
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            listener.onProgress(extra.url, bytes, length, now - startTime);
            finish(null, localUri != null ? Uri.parse(localUri) : null);
        } else if (status == DownloadManager.STATUS_FAILED) {
            manager.remove(id);
            retryOrFail(new IOException("download failed: " + extra.url));
        } else if (bytes > lastBytes) {
            lastBytes = bytes;
            lastChange = now;
            listener.onProgress(extra.url, Math.max(bytes, 0L), length, now - startTime);
            handler.postDelayed(this, interval());
        } else if (now - lastChange > extra.blockMaxTime) {
            manager.remove(id);
            retryOrFail(new IOException("download stalled for " + extra.blockMaxTime + " ms: " + extra.url));
        } else {
            handler.postDelayed(this, interval());
        }
    }

    private void retryOrFail(IOException e) {
        if (attempts < extra.retry) {
            attempts++;
            enqueue();
        } else {
            finish(e, null);
        }
    }

    private void finish(Throwable throwable, Uri path) {
        boolean handled = listener.onResult(throwable, path, extra.url, extra);
        if (throwable == null && !handled && extra.autoOpen) {
            Uri contentUri = manager.getUriForDownloadedFile(id);
            if (contentUri == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, manager.getMimeTypeForDownloadedFile(id));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
