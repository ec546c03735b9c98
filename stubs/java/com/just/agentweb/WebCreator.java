package com.just.agentweb;

import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Stand-in of AgentWeb's WebCreator (com.just.agentweb, not served): gives the WebView and the
 * layout that holds it.
 */
public class WebCreator {

    private final WebView webView;
    private final WebParentLayout parentLayout;

    WebCreator(WebView webView, WebParentLayout parentLayout) {
        this.webView = webView;
        this.parentLayout = parentLayout;
    }

    public WebView getWebView() {
        return webView;
    }

    public FrameLayout getWebParentLayout() {
        return parentLayout;
    }
}
