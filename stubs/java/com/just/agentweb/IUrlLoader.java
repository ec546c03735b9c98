package com.just.agentweb;

/**
 * Stand-in of AgentWeb's IUrlLoader (com.just.agentweb, not served): page loading of the WebView.
 */
public interface IUrlLoader {

    void loadUrl(String url);

    void reload();

    void stopLoading();
}
