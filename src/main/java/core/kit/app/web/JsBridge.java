package core.kit.app.web;

import android.content.Context;
import android.webkit.WebView;

/**
 * The object a browser page sees as AndroidInterface. The private browser opens any site the user
 * types, so the bridge offers such pages no method.
 */
public class JsBridge {

    private final Context context;
    private final WebView webView;

    public JsBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }
}
