package com.just.agentweb;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Part of the AgentWeb stand-in (com.just.agentweb, not served): moves the progress line.
 */
class DefaultChromeClient extends WebChromeClient {

    private final WebParentLayout parentLayout;

    DefaultChromeClient(WebParentLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        parentLayout.setProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }
}
