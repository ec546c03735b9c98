package com.just.agentweb;

import android.webkit.WebView;

/**
 * Stand-in of AgentWeb's IAgentWebSettings (com.just.agentweb, not served): applies settings to
 * the WebView.
 */
public interface IAgentWebSettings {

    IAgentWebSettings toSetting(WebView webView);
}
