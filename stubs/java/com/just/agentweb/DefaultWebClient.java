package com.just.agentweb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

/**
 * Stand-in of AgentWeb's DefaultWebClient (com.just.agentweb, not served): web pages load in the
 * WebView; links for other apps are opened, asked about or refused as set.
 */
public class DefaultWebClient extends WebViewClient {

    public enum OpenOtherPageWays {
        DERECT, ASK, DISALLOW
    }

    private final Activity activity;
    private final WebParentLayout parentLayout;
    private final AbsAgentWebUIController uiController;
    private final OpenOtherPageWays ways;
    private final boolean interceptUnknownUrl;

    DefaultWebClient(Activity activity, WebParentLayout parentLayout, AbsAgentWebUIController uiController,
                     OpenOtherPageWays ways, boolean interceptUnknownUrl) {
        this.activity = activity;
        this.parentLayout = parentLayout;
        this.uiController = uiController;
        this.ways = ways;
        this.interceptUnknownUrl = interceptUnknownUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }

    /**
     * No load error is handled in this client, so it only hides the error view and never shows it.
     * AgentWeb's client shows that view when the main frame fails to load.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        parentLayout.hideErrorPage();
        parentLayout.setProgress(0);
        super.onPageStarted(view, url, favicon);
    }

    private boolean handleUrl(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("data") || scheme.equals("javascript")) {
            return false;
        }
        final Intent intent;
        try {
            intent = scheme.equals("intent") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (URISyntaxException e) {
            return interceptUnknownUrl;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return interceptUnknownUrl;
        }
        switch (ways) {
            case DERECT:
                startOther(intent);
                break;
            case ASK:
                uiController.onOpenPagePrompt(view, url, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == 1) {
                            startOther(intent);
                        }
                        return true;
                    }
                });
                break;
            default:
                break;
        }
        return true;
    }

    private void startOther(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
