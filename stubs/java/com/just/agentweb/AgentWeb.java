package com.just.agentweb;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.LayoutRes;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of AgentWeb (com.just.agentweb), which is not served: a WebView placed in the given
 * parent, with the builder chain and the members the app calls.
 */
public class AgentWeb {

    /** STRICT_CHECK takes the legacy JS interfaces the platform added off the WebView. */
    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    final Activity activity;
    final WebView webView;
    final WebParentLayout parentLayout;
    final AgentBuilder builder;
    private final WebCreator webCreator;
    private final WebLifeCycle webLifeCycle;
    private final IUrlLoader urlLoader;

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.requireActivity());
    }

    AgentWeb(AgentBuilder builder) {
        this.builder = builder;
        this.activity = builder.activity;
        this.webView = new WebView(activity);
        this.parentLayout = new WebParentLayout(activity);
        parentLayout.bindWebView(webView, builder.errorLayout, builder.errorClickId);
        if (builder.indicatorHeightDp > 0) {
            parentLayout.addIndicator(builder.indicatorColor, builder.indicatorHeightDp);
        }
        if (builder.layoutParams != null) {
            builder.parent.addView(parentLayout, builder.index, builder.layoutParams);
        } else {
            builder.parent.addView(parentLayout, builder.index);
        }
        this.webCreator = new WebCreator(webView, parentLayout);
        this.webLifeCycle = new WebLifeCycle(webView);
        this.urlLoader = new UrlLoader();
    }

    /** Settings, download listener, security and clients; done once by PreAgentWeb.ready(). */
    void ready() {
        IAgentWebSettings settings = builder.settings;
        if (settings instanceof AbsAgentWebSettings) {
            ((AbsAgentWebSettings) settings).bindAgentWebSupport(this);
        }
        if (settings != null) {
            settings.toSetting(webView);
            if (settings instanceof WebListenerManager) {
                ((WebListenerManager) settings).setDownloader(webView,
                        new DefaultDownloadImpl(activity, webView, builder.permissionInterceptor));
            }
        }
        if (builder.securityType == SecurityType.STRICT_CHECK) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        AbsAgentWebUIController uiController = builder.uiController != null
                ? builder.uiController : new AbsAgentWebUIController() {
        };
        DefaultWebClient defaultClient = new DefaultWebClient(activity, parentLayout, uiController,
                builder.openOtherPageWays, builder.interceptUnknownUrl);
        if (builder.middlewareWebClient != null) {
            builder.middlewareWebClient.setDelegate(defaultClient);
            webView.setWebViewClient(builder.middlewareWebClient);
        } else {
            webView.setWebViewClient(defaultClient);
        }
        // This default chrome client only moves the progress line. AgentWeb's also handles file
        // choosers, JS dialogs and geolocation prompts.
        DefaultChromeClient defaultChrome = new DefaultChromeClient(parentLayout);
        if (builder.middlewareWebChrome != null) {
            builder.middlewareWebChrome.setDelegate(defaultChrome);
            webView.setWebChromeClient(builder.middlewareWebChrome);
        } else {
            webView.setWebChromeClient(defaultChrome);
        }
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public IUrlLoader getUrlLoader() {
        return urlLoader;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public PermissionInterceptor getPermissionInterceptor() {
        return builder.permissionInterceptor;
    }

    /** Goes one page back; false when there is no page to go back to. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void clearWebCache() {
        webView.clearCache(true);
    }

    /** Extra headers are kept per origin (scheme://host:port) and sent with loads of that origin. */
    static String originOf(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getAuthority() == null) {
            return url;
        }
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    private final class UrlLoader implements IUrlLoader {
        @Override
        public void loadUrl(String url) {
            // Calls the WebView on the calling thread. AgentWeb's loader posts the call to the
            // main thread when it is made from another thread.
            Map<String, String> headers = builder.headers.get(originOf(url));
            if (headers != null && !headers.isEmpty()) {
                webView.loadUrl(url, headers);
            } else {
                webView.loadUrl(url);
            }
        }

        @Override
        public void reload() {
            webView.reload();
        }

        @Override
        public void stopLoading() {
            webView.stopLoading();
        }
    }

    public static final class AgentBuilder {
        final Activity activity;
        ViewGroup parent;
        int index = -1;
        ViewGroup.LayoutParams layoutParams;
        int indicatorColor = -1;
        int indicatorHeightDp;
        IAgentWebSettings settings;
        PermissionInterceptor permissionInterceptor;
        SecurityType securityType = SecurityType.DEFAULT_CHECK;
        AbsAgentWebUIController uiController;
        int errorLayout;
        int errorClickId;
        MiddlewareWebClientBase middlewareWebClient;
        MiddlewareWebChromeBase middlewareWebChrome;
        final Map<String, Map<String, String>> headers = new HashMap<>();
        DefaultWebClient.OpenOtherPageWays openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK;
        boolean interceptUnknownUrl;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams lp) {
            this.parent = parent;
            this.index = index;
            this.layoutParams = lp;
            return this;
        }

        /** A progress line at the top of the page; color -1 keeps the theme's colour. */
        public AgentBuilder useDefaultIndicator(int color, int heightDp) {
            this.indicatorColor = color;
            this.indicatorHeightDp = heightDp;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public AgentBuilder setPermissionInterceptor(PermissionInterceptor interceptor) {
            this.permissionInterceptor = interceptor;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            this.securityType = type;
            return this;
        }

        public AgentBuilder setAgentWebUIController(AbsAgentWebUIController controller) {
            this.uiController = controller;
            return this;
        }

        public AgentBuilder setMainFrameErrorView(@LayoutRes int layoutRes, @IdRes int clickId) {
            this.errorLayout = layoutRes;
            this.errorClickId = clickId;
            return this;
        }

        public AgentBuilder useMiddlewareWebClient(MiddlewareWebClientBase client) {
            // A later call replaces the earlier client, unlike AgentWeb, which chains each
            // middleware client it is given.
            this.middlewareWebClient = client;
            return this;
        }

        public AgentBuilder useMiddlewareWebChrome(MiddlewareWebChromeBase chrome) {
            // Likewise, only the last chrome middleware is kept, where AgentWeb chains them.
            this.middlewareWebChrome = chrome;
            return this;
        }

        public AgentBuilder additionalHttpHeader(String url, String key, String value) {
            String origin = originOf(url);
            Map<String, String> map = headers.get(origin);
            if (map == null) {
                map = new HashMap<>();
                headers.put(origin, map);
            }
            map.put(key, value);
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            this.openOtherPageWays = ways;
            return this;
        }

        /** Links no app on the device can open are swallowed instead of loaded into the WebView. */
        public AgentBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            if (parent == null) {
                throw new NullPointerException("ViewGroup is null, call setAgentWebParent first");
            }
            return new PreAgentWeb(new AgentWeb(this));
        }
    }
}
