package com.just.agentweb;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in of AgentWeb's WebParentLayout (com.just.agentweb, not served): holds the WebView, the
 * progress line and the main-frame error page.
 */
public class WebParentLayout extends FrameLayout {

    private WebView webView;
    private int errorLayout;
    private int errorClickId;
    private View errorView;
    private ProgressBar indicator;

    public WebParentLayout(Context context) {
        super(context);
    }

    void bindWebView(WebView webView, int errorLayout, int errorClickId) {
        this.webView = webView;
        this.errorLayout = errorLayout;
        this.errorClickId = errorClickId;
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void addIndicator(int color, int heightDp) {
        indicator = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        indicator.setMax(100);
        if (color != -1) {
            indicator.setProgressTintList(ColorStateList.valueOf(color));
        }
        int height = (int) (heightDp * getResources().getDisplayMetrics().density + 0.5f);
        addView(indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        indicator.setVisibility(GONE);
    }

    /** Progress of the page load, 0 to 100; the line hides at 100. */
    void setProgress(int progress) {
        if (indicator == null) {
            return;
        }
        indicator.setProgress(progress);
        indicator.setVisibility(progress >= 100 ? GONE : VISIBLE);
    }

    /** Covers the page with the error layout; its click view hides it and reloads. */
    private void showPageMainFrameError() {
        if (errorView == null) {
            if (errorLayout == 0) {
                return;
            }
            errorView = LayoutInflater.from(getContext()).inflate(errorLayout, this, false);
            View clickView = errorClickId != 0 ? errorView.findViewById(errorClickId) : null;
            (clickView != null ? clickView : errorView).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideErrorPage();
                    if (webView != null) {
                        webView.reload();
                    }
                }
            });
            addView(errorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        errorView.setVisibility(VISIBLE);
        errorView.bringToFront();
    }

    void hideErrorPage() {
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
    }
}
