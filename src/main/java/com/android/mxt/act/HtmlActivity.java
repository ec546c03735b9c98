package com.android.mxt.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.web.bridge.JsBridge;
import app.lib.common.widget.FullscreenVideoLayout;

import com.android.mxt.R;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.utils.DouYinUtil;
import com.android.mxt.utils.ToastUtils;

import java.net.URISyntaxException;

public class HtmlActivity extends TransitionActivity {
  /**
   * Shown in place of the WebView when a main-frame load fails. The click listener set at the end
   * of initViews hides it again.
   */
  public View errorView;
  
  // Receives messages posted by the JavaScript bridge
  public Handler jsHandler = new Handler() {
      // The handler is created in a field initializer, so it binds to the looper of the thread
      // that constructs the activity, and messages from the bridge are handled on that looper.
      @Override
      public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        // Dispatches on msg.what. Code 3 passes the payload to openExternalUri through
        // openExternalViewer, code 4 passes it to the user-index jump of a utility singleton, and
        // any other code is ignored. Both branches cast msg.obj to String.
        int i = msg.what;
        if (i == 3) {
          String str = (String)msg.obj;
          HtmlActivity.openExternalViewer(HtmlActivity.this, str);
        } else if (i == 4) {
          String str = (String)msg.obj;
          DouYinUtil.INSTANCE.jumpDouYinUserIndex(HtmlActivity.this, str);
        } 
      }
    };
  
  /**
   * Set to zero in onPageStarted and incremented each time progress reaches 100. The page title
   * goes to setRightText only when the counter becomes exactly 1.
   */
  public int loadCount;
  
  public View loadingView2;
  
  public ProgressBar progressBar;
  
  public TextView progressText;
  
  /**
   * Static, so it keeps the URL from the most recent launch call across all instances. initData
   * and the retry click read the intent extra instead.
   */
  public static String openData;
  
  public WebView webView;
  
  /**
   * Static entry point used by jsHandler for message code 3. It forwards to openExternalUri on the
   * given activity.
   */
  public static void openExternalViewer(HtmlActivity activity, String url) {
    activity.openExternalUri(url);
  }
  
  public static WebView getWebView(HtmlActivity activity) {
    return activity.webView;
  }
  
  public static int getLoadCount(HtmlActivity activity) {
    return activity.loadCount;
  }
  
  /**
   * Returns the value just assigned, so setLoadCount(a, 0) returns 0.
   */
  public static int setLoadCount(HtmlActivity activity, int count) {
    activity.loadCount = count;
    return count;
  }
  
  /**
   * Post-increment: with loadCount 0 it returns 0 and leaves 1. onProgressChanged ignores the
   * return value and reads the count again through getLoadCount.
   */
  public static int incrementLoadCount(HtmlActivity activity) {
    return activity.loadCount++;
  }
  
  public static ProgressBar getProgressBar(HtmlActivity activity) {
    return activity.progressBar;
  }
  
  public static View getErrorView(HtmlActivity activity) {
    return activity.errorView;
  }
  
  public static TextView getProgressText(HtmlActivity activity) {
    return activity.progressText;
  }
  
  public static View getLoadingView(HtmlActivity activity) {
    return activity.loadingView2;
  }
  
  public static String getOpenData() {
    return openData;
  }
  
  /**
   * The OPEN_DATA extra written here is what initData and the retry click load. The intent is
   * started without extra flags.
   */
  public static void launch(Context context, String url) {
    openData = url;
    Intent intent = new Intent(context, HtmlActivity.class);
    intent.putExtra("OPEN_DATA", url);
    context.startActivity(intent);
  }
  
  @Override
  public void initData() {
    // webView stays null until initViews has run, so initViews must come before this hook.
    String str = getIntent().getStringExtra("OPEN_DATA");
    this.webView.loadUrl(str);
  }
  
  @Override
  public void initListeners() {}
  
  @Override
  public void initViews() {
    this.loadingView2 = findViewById(R.id.view_loading2);
    this.progressText = findViewById(R.id.progress_text);
    this.progressBar = findViewById(R.id.progress_bar);
    // The WebView is built in code and added to the web_content container at full size, after
    // removing whatever the container already held.
    this.webView = new WebView(this);
    // Exposes JsBridge to page script under the name AndroidInterface. The bridge is given
    // jsHandler, which is how its calls reach the activity as messages.
    this.webView.addJavascriptInterface(new JsBridge(this.jsHandler), "AndroidInterface");
    FrameLayout frameLayout = findViewById(R.id.web_content);
    frameLayout.removeAllViews();
    frameLayout.addView(this.webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    WebSettings webSettings = this.webView.getSettings();
    // Remote debugging of web contents follows AppUtils.isDebuggable(), and is only set on API 19
    // and up.
    if (Build.VERSION.SDK_INT >= 19)
      WebView.setWebContentsDebuggingEnabled(AppUtils.isDebuggable()); 
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDefaultTextEncodingName("utf-8");
    webSettings.setCacheMode(2);
    webSettings.setPluginState(WebSettings.PluginState.ON);
    webSettings.setDisplayZoomControls(false);
    webSettings.setUseWideViewPort(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setAllowContentAccess(true);
    webSettings.setSupportZoom(true);
    webSettings.setAllowContentAccess(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setSavePassword(true);
    webSettings.setSaveFormData(true);
    webSettings.setTextZoom(100);
    webSettings.setDomStorageEnabled(true);
    // Mixed content mode, the media gesture rule and the two file-URL access flags are each set
    // only on API levels that provide them.
    if (Build.VERSION.SDK_INT >= 21)
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); 
    if (Build.VERSION.SDK_INT >= 17)
      webSettings.setMediaPlaybackRequiresUserGesture(true); 
    if (Build.VERSION.SDK_INT >= 16) {
      webSettings.setAllowFileAccessFromFileURLs(false);
      webSettings.setAllowUniversalAccessFromFileURLs(false);
    } 
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setDatabaseEnabled(true);
    // Geolocation data is kept in the app-private "database" directory, which getDir creates if it
    // does not exist.
    webSettings.setGeolocationDatabasePath(getDir("database", 0).getPath());
    webSettings.setGeolocationEnabled(true);
    CookieManager cookieManager = CookieManager.getInstance();
    // Below API 21 a CookieSyncManager instance is created from the application context. From API
    // 21 on, third-party cookies are accepted for this WebView.
    if (Build.VERSION.SDK_INT < 21)
      CookieSyncManager.createInstance(getApplicationContext()); 
    cookieManager.setAcceptCookie(true);
    if (Build.VERSION.SDK_INT >= 21)
      cookieManager.setAcceptThirdPartyCookies(this.webView, true); 
    this.webView.setInitialScale(1);
    // The loading overlay is shown now and hidden only when onProgressChanged reports 100.
    this.loadingView2.setVisibility(View.VISIBLE);
    this.webView.setOnKeyListener(new View.OnKeyListener() {
          @Override
          public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Back moves through the WebView history while it can go back, and only the key-down
            // is consumed. Otherwise false is returned, so the activity handles Back as usual.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && HtmlActivity.getWebView(HtmlActivity.this).canGoBack()) {
              HtmlActivity.getWebView(HtmlActivity.this).goBack();
              return true;
            } 
            return false;
          }
        });
    this.webView.setWebViewClient(new WebViewClient() {
          @Override
          public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Every finished load hides the progress bar and makes the WebView visible.
            HtmlActivity.getProgressBar(HtmlActivity.this).setVisibility(View.INVISIBLE);
            view.setVisibility(View.VISIBLE);
            // Disable text selection on the loaded page
            String str = "javascript:(function() { var style = document.createElement('style');style.type = 'text/css';style.innerHTML = '* { -webkit-user-select: none; -moz-user-select: none; -ms-user-select: none; user-select: none; }';document.head.appendChild(style);})()";
            // Injected as a javascript: URL after every finished load, so each new document gets
            // the style again.
            view.loadUrl(str);
          }
          
          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page restarts the counter, so the first 100% report for this page brings it
            // to 1.
            HtmlActivity.setLoadCount(HtmlActivity.this, 0);
            HtmlActivity.getProgressBar(HtmlActivity.this).setVisibility(View.VISIBLE);
          }
          
          @Override
          public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures switch to the error page, and failed subresources are
            // ignored. WebView calls this overload from API 23 on.
            if (!request.isForMainFrame())
              return; 
            // Loads the bundled error asset, then hides the WebView and shows the native
            // errorView. The retry click reverses both visibility changes.
            view.loadUrl("file:///android_asset/web_error.html");
            view.setVisibility(View.GONE);
            HtmlActivity.getErrorView(HtmlActivity.this).setVisibility(View.VISIBLE);
          }
          
          @Override
          public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Defers to the default handling, which cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
          }
          
          @Override
          public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Both request hooks return the default result, which is null, so WebView fetches
            // resources itself.
            return super.shouldInterceptRequest(view, request);
          }
          
          @Override
          public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
          }
          
          @Override
          public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // Returning false for Back while history exists keeps the key with the WebView instead
            // of handing it to the host app. In every other case the default decides.
            return (event.getKeyCode() == KeyEvent.KEYCODE_BACK && view.canGoBack()) ? false : super.shouldOverrideKeyEvent(view, event);
          }
          
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // WebView calls this overload on API 24 and later. It routes URLs the same way as the
            // String overload below.
            String str = request.getUrl().toString();
            try {
              if (str.startsWith("intent://"))
                try {
                  Intent intent = Intent.parseUri(str, 1);
                  intent.addCategory("android.intent.category.BROWSABLE");
                  intent.setComponent(null);
                  if (Build.VERSION.SDK_INT >= 15)
                    intent.setSelector(null); 
                  if (HtmlActivity.this.getPackageManager().queryIntentActivities(intent, 0).size() > 0)
                    HtmlActivity.this.startActivityIfNeeded(intent, -1); 
                  return true;
                } catch (URISyntaxException uRISyntaxException) {
                  uRISyntaxException.printStackTrace();
                }  
              if (!str.startsWith("http")) {
                try {
                  Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
                  intent.setFlags(805306368);
                  HtmlActivity.this.startActivity(intent);
                } catch (Exception exception) {
                  exception.printStackTrace();
                }  
                return true;
              }
            } catch (Exception exception) {
              exception.printStackTrace();
            } 
            // Reached by http(s) URLs and after an exception in the code above. The default
            // returns false, so the WebView loads the URL itself.
            return super.shouldOverrideUrlLoading(view, str);
          }
          
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Older overload, used before API 24, with the same routing as the request-based one
            // above. Here intent parsing uses the named URI_INTENT_SCHEME flag.
            try {
              if (url.startsWith("intent://"))
                try {
                  Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                  intent.addCategory("android.intent.category.BROWSABLE");
                  intent.setComponent(null);
                  if (Build.VERSION.SDK_INT >= 15)
                    intent.setSelector(null); 
                  if (HtmlActivity.this.getPackageManager().queryIntentActivities(intent, 0).size() > 0)
                    HtmlActivity.this.startActivityIfNeeded(intent, -1); 
                  return true;
                } catch (URISyntaxException uRISyntaxException) {
                  uRISyntaxException.printStackTrace();
                }  
              if (!url.startsWith("http")) {
                try {
                  Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                  intent.setFlags(805306368);
                  HtmlActivity.this.startActivity(intent);
                } catch (Exception exception) {
                  exception.printStackTrace();
                }  
                return true;
              }
            } catch (Exception exception) {
              exception.printStackTrace();
            } 
            return super.shouldOverrideUrlLoading(view, url);
          }
        });
    this.webView.setWebChromeClient(new WebChromeClient() {
          @Override
          @Nullable
          public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
          }
          
          @Override
          public void onHideCustomView() {
            // Pairs with onShowCustomView: show wraps the page's view in the fullscreen container,
            // and hide removes it and returns to portrait.
            super.onHideCustomView();
            HtmlActivity.this.exitFullScreen();
          }
          
          @Override
          public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Updates the text and bar on each report, so a progress of 42 shows "42%".
            TextView textView = HtmlActivity.getProgressText(HtmlActivity.this);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(newProgress);
            stringBuilder.append("%");
            textView.setText(stringBuilder.toString());
            HtmlActivity.getProgressBar(HtmlActivity.this).setProgress(newProgress);
            // At 100 the counter goes up, and only on the first completion since onPageStarted is
            // the page title passed to setRightText and the back control made visible. Each 100
            // report hides the loading overlay and removes the progress bar from the layout.
            if (newProgress == 100) {
              if (newProgress == 100) {
                HtmlActivity.incrementLoadCount(HtmlActivity.this);
                if (HtmlActivity.getLoadCount(HtmlActivity.this) == 1) {
                  HtmlActivity.this.setRightText(view.getTitle()).setBackVisibility(View.VISIBLE);
                } 
              } 
              HtmlActivity.getLoadingView(HtmlActivity.this).setVisibility(View.GONE);
              HtmlActivity.getProgressBar(HtmlActivity.this).setVisibility(View.GONE);
            } 
          }
          
          @Override
          public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            HtmlActivity.this.fullScreen(view);
          }
        });
    this.webView.setDownloadListener(new DownloadListener() {
          @Override
          public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Hands the download URL to another app as a browsable ACTION_VIEW. The user agent,
            // content disposition, MIME type and length are not used.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setData(Uri.parse(url));
            HtmlActivity.this.startActivity(intent);
          }
        });
    // Applies the cookie settings again through configureCookies, which creates the
    // CookieSyncManager from the activity context rather than the application context.
    configureCookies(this.webView);
    this.errorView = findViewById(R.id.view_error);
    // Clicking the view with this id makes the WebView visible, hides errorView and reloads the
    // URL from the OPEN_DATA extra.
    findViewById(2131231626).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            HtmlActivity.getWebView(HtmlActivity.this).setVisibility(View.VISIBLE);
            HtmlActivity.getErrorView(HtmlActivity.this).setVisibility(View.GONE);
            HtmlActivity.getWebView(HtmlActivity.this).loadUrl(HtmlActivity.this.getIntent().getStringExtra("OPEN_DATA"));
          }
        });
  }
  
  /**
   * Turns on cookies, and on API 21 and up third-party cookies for the given WebView. Below API 21
   * it first creates the CookieSyncManager instance.
   */
  public final void configureCookies(WebView view) {
    CookieManager cookieManager = CookieManager.getInstance();
    if (Build.VERSION.SDK_INT < 21)
      CookieSyncManager.createInstance(this); 
    cookieManager.setAcceptCookie(true);
    if (Build.VERSION.SDK_INT >= 21)
      cookieManager.setAcceptThirdPartyCookies(view, true); 
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only the layout is set here. The views that initViews looks up by id come from act_comm_web.
    setContentView(R.layout.act_comm_web);
  }
  
  @SuppressLint({"SourceLockedOrientationActivity"})
  public void exitFullScreen() {
    // Undoes fullScreen: clears the fullscreen window flag, requests portrait, and removes the
    // container if one is attached.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    ViewGroup viewGroup = findViewById(android.R.id.content);
    // 33797 is the id of the fullscreen video container added by fullScreen()
    View view = viewGroup.findViewById(33797);
    if (view != null)
      viewGroup.removeView(view); 
  }
  
  @Override
  public <T extends BaseResponse> void onResponse(T response) {}
  
  /**
   * Starts an ACTION_VIEW for the URL only when some activity resolves it, adding a flag first.
   * When nothing resolves it, a toast with a string resource is shown instead.
   */
  public final void openExternalUri(String url) {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    intent.setData(Uri.parse(url));
    if (intent.resolveActivity(getPackageManager()) != null) {
      intent.addFlags(268435456);
      startActivity(intent);
    } else {
      ToastUtils.INSTANCE.show(AppUtils2.getString(2131689540));
    } 
  }
  
  @SuppressLint({"SourceLockedOrientationActivity"})
  public void fullScreen(View customView) {
    // Sets the fullscreen flag, then requests landscape and right after that sensor orientation,
    // so the sensor-driven request is the one left in place.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    ViewGroup viewGroup = findViewById(android.R.id.content);
    // Removes any earlier container first, so at most one view with this id sits in the content
    // view. The new FullscreenVideoLayout wraps the custom view and fills the whole content area.
    View view = viewGroup.findViewById(33797);
    if (view != null)
      viewGroup.removeView(view); 
    FullscreenVideoLayout fullscreenVideoLayout = new FullscreenVideoLayout(this, customView);
    fullscreenVideoLayout.setId(33797);
    viewGroup.addView(fullscreenVideoLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }
}
