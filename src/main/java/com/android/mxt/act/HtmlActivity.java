package com.android.mxt.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
  public View errorView;
  
  // Receives messages posted by the JavaScript bridge
  public Handler jsHandler = new Handler() {
      @Override
      public void handleMessage(@NonNull Message param1Message) {
        super.handleMessage(param1Message);
        int i = param1Message.what;
        if (i == 3) {
          String str = (String)param1Message.obj;
          HtmlActivity.openExternalViewer(HtmlActivity.this, str);
        } else if (i == 4) {
          String str = (String)param1Message.obj;
          DouYinUtil.INSTANCE.jumpDouYinUserIndex(HtmlActivity.this, str);
        } 
      }
    };
  
  public int loadCount;
  
  public View loadingView2;
  
  public ProgressBar progressBar;
  
  public TextView progressText;
  
  public static String openData;
  
  public WebView webView;
  
  public static void openExternalViewer(HtmlActivity paramHtmlActivity, String paramString) {
    paramHtmlActivity.openExternalUri(paramString);
  }
  
  public static WebView getWebView(HtmlActivity paramHtmlActivity) {
    return paramHtmlActivity.webView;
  }
  
  public static int getLoadCount(HtmlActivity paramHtmlActivity) {
    return paramHtmlActivity.loadCount;
  }
  
  public static int setLoadCount(HtmlActivity paramHtmlActivity, int paramInt) {
    paramHtmlActivity.loadCount = paramInt;
    return paramInt;
  }
  
  public static int incrementLoadCount(HtmlActivity paramHtmlActivity) {
    return paramHtmlActivity.loadCount++;
  }
  
  public static ProgressBar getProgressBar(HtmlActivity paramHtmlActivity) {
    return paramHtmlActivity.progressBar;
  }
  
  public static View getErrorView(HtmlActivity paramHtmlActivity) {
    return paramHtmlActivity.errorView;
  }
  
  public static TextView getProgressText(HtmlActivity paramHtmlActivity) {
    return paramHtmlActivity.progressText;
  }
  
  public static View getLoadingView(HtmlActivity paramHtmlActivity) {
    return paramHtmlActivity.loadingView2;
  }
  
  public static String getOpenData() {
    return openData;
  }
  
  public static void launch(Context paramContext, String paramString) {
    openData = paramString;
    Intent intent = new Intent(paramContext, HtmlActivity.class);
    intent.putExtra("OPEN_DATA", paramString);
    paramContext.startActivity(intent);
  }
  
  @Override
  public void initData() {
    String str = getIntent().getStringExtra("OPEN_DATA");
    this.webView.loadUrl(str);
  }
  
  @Override
  public void initListeners() {}
  
  @Override
  public void initViews() {
    this.loadingView2 = findViewById(R.id.view_loading2);
    this.progressText = (TextView)findViewById(R.id.progress_text);
    this.progressBar = (ProgressBar)findViewById(R.id.progress_bar);
    this.webView = new WebView((Context)this);
    this.webView.addJavascriptInterface(new JsBridge(this.jsHandler), "AndroidInterface");
    FrameLayout frameLayout = (FrameLayout)findViewById(R.id.web_content);
    frameLayout.removeAllViews();
    frameLayout.addView((View)this.webView, (ViewGroup.LayoutParams)new FrameLayout.LayoutParams(-1, -1));
    WebSettings webSettings = this.webView.getSettings();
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
    webSettings.setGeolocationDatabasePath(getDir("database", 0).getPath());
    webSettings.setGeolocationEnabled(true);
    CookieManager cookieManager = CookieManager.getInstance();
    if (Build.VERSION.SDK_INT < 21)
      CookieSyncManager.createInstance(getApplicationContext()); 
    cookieManager.setAcceptCookie(true);
    if (Build.VERSION.SDK_INT >= 21)
      cookieManager.setAcceptThirdPartyCookies(this.webView, true); 
    this.webView.setInitialScale(1);
    this.loadingView2.setVisibility(View.VISIBLE);
    this.webView.setOnKeyListener(new View.OnKeyListener() {
          @Override
          public boolean onKey(View param1View, int param1Int, KeyEvent param1KeyEvent) {
            if (param1Int == 4 && param1KeyEvent.getAction() == KeyEvent.ACTION_DOWN && HtmlActivity.getWebView(HtmlActivity.this).canGoBack()) {
              HtmlActivity.getWebView(HtmlActivity.this).goBack();
              return true;
            } 
            return false;
          }
        });
    this.webView.setWebViewClient(new WebViewClient() {
          @Override
          public void onPageFinished(WebView param1WebView, String param1String) {
            super.onPageFinished(param1WebView, param1String);
            HtmlActivity.getProgressBar(HtmlActivity.this).setVisibility(View.INVISIBLE);
            param1WebView.setVisibility(View.VISIBLE);
            // Disable text selection on the loaded page
            String str = "javascript:(function() { var style = document.createElement('style');style.type = 'text/css';style.innerHTML = '* { -webkit-user-select: none; -moz-user-select: none; -ms-user-select: none; user-select: none; }';document.head.appendChild(style);})()";
            param1WebView.loadUrl(str);
          }
          
          @Override
          public void onPageStarted(WebView param1WebView, String param1String, Bitmap param1Bitmap) {
            super.onPageStarted(param1WebView, param1String, param1Bitmap);
            HtmlActivity.setLoadCount(HtmlActivity.this, 0);
            HtmlActivity.getProgressBar(HtmlActivity.this).setVisibility(View.VISIBLE);
          }
          
          @Override
          public void onReceivedError(WebView param1WebView, WebResourceRequest param1WebResourceRequest, WebResourceError param1WebResourceError) {
            if (!param1WebResourceRequest.isForMainFrame())
              return; 
            param1WebView.loadUrl("file:///android_asset/web_error.html");
            param1WebView.setVisibility(View.GONE);
            HtmlActivity.getErrorView(HtmlActivity.this).setVisibility(View.VISIBLE);
          }
          
          @Override
          public void onReceivedSslError(WebView param1WebView, SslErrorHandler param1SslErrorHandler, SslError param1SslError) {
            super.onReceivedSslError(param1WebView, param1SslErrorHandler, param1SslError);
          }
          
          @Override
          public WebResourceResponse shouldInterceptRequest(WebView param1WebView, WebResourceRequest param1WebResourceRequest) {
            return super.shouldInterceptRequest(param1WebView, param1WebResourceRequest);
          }
          
          @Override
          public WebResourceResponse shouldInterceptRequest(WebView param1WebView, String param1String) {
            return super.shouldInterceptRequest(param1WebView, param1String);
          }
          
          @Override
          public boolean shouldOverrideKeyEvent(WebView param1WebView, KeyEvent param1KeyEvent) {
            return (param1KeyEvent.getKeyCode() == 4 && param1WebView.canGoBack()) ? false : super.shouldOverrideKeyEvent(param1WebView, param1KeyEvent);
          }
          
          @Override
          public boolean shouldOverrideUrlLoading(WebView param1WebView, WebResourceRequest param1WebResourceRequest) {
            String str = param1WebResourceRequest.getUrl().toString();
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
            return super.shouldOverrideUrlLoading(param1WebView, str);
          }
          
          @Override
          public boolean shouldOverrideUrlLoading(WebView param1WebView, String param1String) {
            try {
              if (param1String.startsWith("intent://"))
                try {
                  Intent intent = Intent.parseUri(param1String, 1);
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
              if (!param1String.startsWith("http")) {
                try {
                  Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(param1String));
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
            return super.shouldOverrideUrlLoading(param1WebView, param1String);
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
            super.onHideCustomView();
            HtmlActivity.this.exitFullScreen();
          }
          
          @Override
          public void onProgressChanged(WebView param1WebView, int param1Int) {
            super.onProgressChanged(param1WebView, param1Int);
            TextView textView = HtmlActivity.getProgressText(HtmlActivity.this);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(param1Int);
            stringBuilder.append("%");
            textView.setText(stringBuilder.toString());
            HtmlActivity.getProgressBar(HtmlActivity.this).setProgress(param1Int);
            if (param1Int == 100) {
              if (param1Int == 100) {
                HtmlActivity.incrementLoadCount(HtmlActivity.this);
                if (HtmlActivity.getLoadCount(HtmlActivity.this) == 1) {
                  HtmlActivity.this.setRightText(param1WebView.getTitle()).setBackVisibility(View.VISIBLE);
                } 
              } 
              HtmlActivity.getLoadingView(HtmlActivity.this).setVisibility(View.GONE);
              HtmlActivity.getProgressBar(HtmlActivity.this).setVisibility(View.GONE);
            } 
          }
          
          @Override
          public void onShowCustomView(View param1View, WebChromeClient.CustomViewCallback param1CustomViewCallback) {
            super.onShowCustomView(param1View, param1CustomViewCallback);
            HtmlActivity.this.fullScreen(param1View);
          }
        });
    this.webView.setDownloadListener(new DownloadListener() {
          @Override
          public void onDownloadStart(String param1String1, String param1String2, String param1String3, String param1String4, long param1Long) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setData(Uri.parse(param1String1));
            HtmlActivity.this.startActivity(intent);
          }
        });
    configureCookies(this.webView);
    this.errorView = findViewById(R.id.view_error);
    findViewById(2131231626).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View param1View) {
            HtmlActivity.getWebView(HtmlActivity.this).setVisibility(View.VISIBLE);
            HtmlActivity.getErrorView(HtmlActivity.this).setVisibility(View.GONE);
            HtmlActivity.getWebView(HtmlActivity.this).loadUrl(HtmlActivity.this.getIntent().getStringExtra("OPEN_DATA"));
          }
        });
  }
  
  public final void configureCookies(WebView paramWebView) {
    CookieManager cookieManager = CookieManager.getInstance();
    if (Build.VERSION.SDK_INT < 21)
      CookieSyncManager.createInstance((Context)this); 
    cookieManager.setAcceptCookie(true);
    if (Build.VERSION.SDK_INT >= 21)
      cookieManager.setAcceptThirdPartyCookies(paramWebView, true); 
  }
  
  @Override
  public void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    setContentView(R.layout.act_comm_web);
  }
  
  @SuppressLint({"SourceLockedOrientationActivity"})
  public void exitFullScreen() {
    getWindow().clearFlags(1024);
    setRequestedOrientation(1);
    ViewGroup viewGroup = (ViewGroup)findViewById(16908290);
    // 33797 is the id of the fullscreen video container added by fullScreen()
    View view = viewGroup.findViewById(33797);
    if (view != null)
      viewGroup.removeView(view); 
  }
  
  @Override
  public <T extends BaseResponse> void onResponse(T paramT) {}
  
  public final void openExternalUri(String paramString) {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    intent.setData(Uri.parse(paramString));
    if (intent.resolveActivity(getPackageManager()) != null) {
      intent.addFlags(268435456);
      startActivity(intent);
    } else {
      ToastUtils.INSTANCE.show(AppUtils2.getString(2131689540));
    } 
  }
  
  @SuppressLint({"SourceLockedOrientationActivity"})
  public void fullScreen(View paramView) {
    getWindow().setFlags(1024, 1024);
    setRequestedOrientation(0);
    setRequestedOrientation(4);
    ViewGroup viewGroup = (ViewGroup)findViewById(16908290);
    View view = viewGroup.findViewById(33797);
    if (view != null)
      viewGroup.removeView(view); 
    FullscreenVideoLayout fullscreenVideoLayout = new FullscreenVideoLayout(this, paramView);
    fullscreenVideoLayout.setId(33797);
    viewGroup.addView((View)fullscreenVideoLayout, (ViewGroup.LayoutParams)new FrameLayout.LayoutParams(-1, -1));
  }
}
