package com.just.agentweb;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.ResourceRequest;

/**
 * Stand-in of AgentWeb's DefaultDownloadImpl (com.just.agentweb, not served): a download the
 * WebView asks for is handed to the Downloader stand-in (com.download.library).
 */
public class DefaultDownloadImpl implements DownloadListener {

    private final Activity activity;
    private final WebView webView;
    private final PermissionInterceptor permissionInterceptor;

    public DefaultDownloadImpl(Activity activity, WebView webView, PermissionInterceptor permissionInterceptor) {
        this.activity = activity;
        this.webView = webView;
        this.permissionInterceptor = permissionInterceptor;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (activity.isFinishing()) {
            return;
        }
        // Files go to the shared Download folder, which needs the storage permission before Android 10.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && permissionInterceptor != null
                && permissionInterceptor.intercept(url, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, "download")) {
            return;
        }
        // When the permission is missing and no interceptor takes the download, it still starts
        // without asking. AgentWeb's class requests the storage permission itself first.
        ResourceRequest request = createResourceRequest(url);
        request.setPageInfo(userAgent != null ? userAgent : webView.getSettings().getUserAgentString(),
                contentDisposition, mimetype, contentLength);
        taskEnqueue(request);
    }

    protected ResourceRequest createResourceRequest(String url) {
        return DownloadImpl.getInstance(activity).with(url);
    }

    protected void taskEnqueue(ResourceRequest request) {
        request.enqueue(new DownloadListenerAdapter());
    }
}
