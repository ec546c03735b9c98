/*
 * Hosts an embedded web browser built on AgentWeb. It has an address bar that loads URLs or search
 * queries, back, forward and refresh controls, favourite links stored through greenDAO, and a
 * popup that collects video addresses seen in network requests. initViews parses the engine list,
 * sets up the banner and builds the web view before wiring the toolbar, because initViews2 and
 * setupLongClickListener dereference agentWeb. The web and chrome clients update shared view
 * fields (loadingView3, the refreshButton tag, favicon) as pages load. Database work runs on
 * RxJava io threads, and results come back on the main thread.
 */
package com.android.mxt.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import ui.dialog.AlertDialogBuilder;
import database.DbManager;
import app.model.message.OttoEnumMessage;
import core.kit.app.popup.PopupDialog;
import core.kit.app.popup.PopupLayout;
import app.util.AnimUtils;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.EventLogger;
import app.util.FeatureSwitch;
import app.util.LicenseChecker;
import app.util.MediaUtils;
import app.util.StorageHelper;
import core.kit.app.web.BaseWebChromeClient;
import core.kit.app.web.BaseWebClient;
import core.kit.app.web.JsBridge;
import core.kit.app.web.WebUiController;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.ad.AdvertBanner;
import com.android.mxt.ad.RewardActivity;
import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.BrowserEntity;
import com.android.mxt.config.BrowserEngineType;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.AdRule;
import com.android.mxt.db.tables.AdRuleDao;
import com.android.mxt.db.tables.Link;
import com.android.mxt.db.tables.LinkDao;
import com.android.mxt.db.tables.PrivateMedia;
import com.android.mxt.dialog.TagDialog;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoEnum;
import com.android.mxt.views.BaseBottomDialog;
import com.android.mxt.views.RecyclerViewSupport;
import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.DownloadingListener;
import com.download.library.Extra;
import com.download.library.ResourceRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebUtils;
import com.just.agentweb.DefaultDownloadImpl;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.MiddlewareWebChromeBase;
import com.just.agentweb.MiddlewareWebClientBase;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebListenerManager;
import com.just.agentweb.WebParentLayout;
import com.just.agentweb.filechooser.FileCompressor;
import com.view.video.VideoThumbnail;

import org.greenrobot.greendao.AbstractDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BrowserFragment extends TransitionFragment implements FileCompressor.FileCompressEngine {

    private static final String TAG = "BrowserFragment";

    /**
     * Page to open first, read from the "param1" argument in onCreate. When non-empty it overrides
     * the engine home page in getHomeUrl, unless the feature switch there forces the fixed
     * address.
     */
    public String initialUrl;
    public AgentWeb agentWeb;
    /**
     * Main-looper handler that receives media URLs posted by handleMediaUrl from WebView request
     * threads. Message code 1 carries the URL in obj. Messages that arrive after the popup has
     * closed find videoAdapter null and are dropped.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // 拦截到的媒体地址加入视频列表
            if (msg.what == 1 && videoAdapter != null) {
                String url = (String) msg.obj;
                videoAdapter.addItem(url);
            }
        }
    };
    /**
     * Non-null only while the video popup is open. shouldInterceptRequest checks it to decide
     * whether to scan requests for media URLs, and the popup's remove callback resets it.
     */
    public PopupDialog popupDialog;
    /**
     * Runs before the web view uses a permission. Returning true blocks the action while the
     * missing permissions are requested; once they are granted the page reloads so it can ask
     * again. Returns false when every permission is already held, letting AgentWeb continue.
     */
    public PermissionInterceptor permissionInterceptor = new PermissionInterceptor() {
        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            if (!BrowserFragment.this.hasPermissions(permissions)) {
                BrowserFragment.this.requestPermissionsWithCallback(permissions, new TransitionFragment.PermissionListener() {
                    @Override
                    public void onGranted(String[] permissions) {
                        if (agentWeb != null) {
                            agentWeb.getUrlLoader().reload();
                        }
                    }
                });
                return true;
            }
            return false;
        }
    };
    /**
     * Its tag holds a Boolean loading flag: onPageStarted sets it to true and onPageFinished sets
     * it to false. The click handler reads it to choose between stop and reload.
     */
    public ImageView refreshButton;

    public View loadingView3;
    public TextView progressText;
    public OnBackPressedCallback backPressCallback;
    /**
     * Title field of the link editor dialog. It is assigned when that dialog builds its view and
     * read by the dialog's save button.
     */
    public EditText titleEdit = null;
    public BaseBottomDialog editDialog = null;
    public View toolbar;
    public EditText urlEdit;
    public ImageView favoriteIcon;
    /**
     * Most recent page icon. It is set in onPageStarted and replaced in onReceivedIcon, and
     * saveLinkFromPair reads it on an io thread to store it when a new favourite is saved.
     */
    public Bitmap favicon;
    public View addLinkButton;
    public View backButton;
    public View forwardButton;
    /**
     * Queried from shouldInterceptRequest for every request. It is assigned in initViews before
     * initWebView starts the first load.
     */
    public AdRuleDao adRuleDao;
    /**
     * Launcher for the reward screen, registered in initViews. Its result goes to onRewardResult.
     */
    public ActivityResultLauncher<Intent> launcher;
    public AdvertBanner advertBanner;
    /**
     * List of captured media URLs. It exists only while the video popup is showing and is null
     * otherwise.
     */
    public VideoAdapter videoAdapter;
    /**
     * JSON list of BrowserEntity taken from the "param2" argument. initViews parses it into
     * browserEntities, which getHomeUrl and getSearchEngine search by engine type.
     */
    public String entitiesJson;
    public List<BrowserEntity> browserEntities;

    /**
     * Stores both arguments in the fragment's Bundle so they survive recreation. onCreate reads
     * param1 as the start URL and param2 as the engine list JSON. Either may be null, and then the
     * defaults from storage and BrowserEngineType apply.
     */
    public static BrowserFragment newInstance(String param1, String param2) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_main;
    }

    @Override
    public void initData2() {

    }

    /**
     * Order matters here. browserEntities must be parsed and adRuleDao assigned before
     * initWebView, because initWebView calls getHomeUrl and starts loading, and the request
     * interceptor queries adRuleDao. initViews2 comes after initWebView because its listeners and
     * setupLongClickListener use agentWeb.
     */
    @Override
    public void initViews() {
        Type typeList = new TypeToken<List<BrowserEntity>>() {
        }.getType();
        if (!TextUtils.isEmpty(entitiesJson)) {
            // The raw cast is needed because Gson returns the list as an untyped value. Empty or
            // missing JSON leaves browserEntities null, which both engine lookups treat as having
            // no overrides.
            browserEntities = (List) new Gson().fromJson(entitiesJson, typeList);
        }
        // Only users without VIP status get the banner. checkVipStatus returns a Pair whose first
        // element is read as the VIP flag.
        if (!((Boolean) LicenseChecker.checkVipStatus().first)) {
            advertBanner = (AdvertBanner) findView(R.id.advert_banner);
            if (advertBanner != null) {
                advertBanner.loadBanner(10000L);
            }
        }
        adRuleDao = DbManager.getInstance().getDaoSession().getAdRuleDao();
        setupTitleBar();
        initWebView();
        initViews2();
        registerActivityLauncher();
    }

    public final boolean isMediaUrl(String url) {

        String lowerUrl = url.toLowerCase();
        Uri uri = Uri.parse(lowerUrl);
        String path = uri.getPath();
        Log.i(TAG, "isMediaUrl: " + lowerUrl);

        // Uri.getPath returns null for opaque URIs such as mailto: addresses, so those are not
        // treated as media.
        if (path == null) return false;
        path = path.toLowerCase();
        return path.endsWith(".mp4") || path.endsWith(".m3u8");
    }

    public final void initViews2() {
        // Back press first walks the web history and clears the captured video list, since those
        // URLs belonged to the page being left. With no history left, the host activity is closed.
        backPressCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (agentWeb.getWebCreator().getWebView().canGoBack()) {
                    if (agentWeb != null) {
                        agentWeb.back();
                        if (videoAdapter != null) {
                            videoAdapter.setItems(null);
                        }
                    }
                } else {
                    getHostActivity().finish();
                }
            }
        };
        // The callback is registered against this fragment's lifecycle, so it is only active while
        // the fragment is started and goes away with it.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressCallback);

        toolbar = findView(R.id.toolbar);
        favoriteIcon = (ImageView) findView(R.id.favoriteIcon);
        // Toggles the current page as a favourite. saveCurrentPageLink deletes any existing entry
        // for the same URL, or inserts a new one.
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logClickEvent();
                saveCurrentPageLink();
            }
        });

        addLinkButton = findView(R.id.addLinkButton);
        // Opens the dialog of saved links; picking one loads it in this web view.
        addLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logClickEvent();
                loadLinksForTags();
            }
        });
        backButton = findView(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logClickEvent();
                if (agentWeb != null && agentWeb.getWebCreator().getWebView().canGoBack()) {
                    agentWeb.back();
                }
            }
        });
        forwardButton = findView(R.id.forwardButton);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logClickEvent();
                if (agentWeb != null && agentWeb.getWebCreator().getWebView().canGoForward()) {
                    agentWeb.getWebCreator().getWebView().goForward();
                }
            }
        });
        refreshButton = (ImageView) findView(R.id.refreshButton);
        // A missing tag means no page has started yet, so the click falls back to reload.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logClickEvent();
                if (agentWeb != null) {
                    Object tag = refreshButton.getTag();
                    if (tag != null) {
                        boolean isLoading = (Boolean) tag;
                        if (isLoading) {
                            agentWeb.getUrlLoader().stopLoading();
                        } else {
                            agentWeb.getUrlLoader().reload();
                        }
                    } else {
                        agentWeb.getUrlLoader().reload();
                    }
                }
            }
        });
        // VIP users open the video capture popup directly. Others are offered either the reward
        // screen, whose OK result opens the popup through onRewardResult, or the payment screen in
        // ToolsActivity.
        findView(R.id.openPopupButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logClickEvent();
                if (((Boolean) LicenseChecker.checkVipStatus().first)) {
                    showVideoPopup();
                } else {
                    new AlertDialogBuilder(context)
                            .build()
                            .setTitle(AppUtils2.getString(R.string.dialog_title_free_limit))
                            .setMessage(AppUtils2.getString(R.string.dialog_message_free_limit))
                            .setPositiveButton(AppUtils2.getString(R.string.dialog_button_ad), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getAttachedActivity(), RewardActivity.class);
                                    launcher.launch(intent);
                                }
                            }).setNegativeButton(AppUtils2.getString(R.string.dialog_button_vip), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, ToolsActivity.class);
                                    intent.putExtra("OPEN_TYPE", ToolsEnum.PAY.getType());
                                    startActivity(intent);
                                }
                            }).show();
                }
            }
        });
        // Needs agentWeb, so it runs after initWebView has built it.
        setupLongClickListener();
    }

    /**
     * Creates the AgentWeb instance inside web_view_container and loads getHomeUrl. The address
     * field switches between the page URL while it has focus and the page title otherwise.
     */
    public final void initWebView() {
        urlEdit = (EditText) findView(R.id.urlEdit);
        urlEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (agentWeb == null) {
                    return;
                }
                WebView webView = agentWeb.getWebCreator().getWebView();
                // On focus the full URL is shown and selected, so typing replaces it. On blur the
                // title is shown again.
                if (b) {
                    String currentUrl = webView.getUrl();
                    urlEdit.setText(currentUrl);
                    urlEdit.selectAll();
                } else {
                    String currentTitle = webView.getTitle();
                    urlEdit.setText(currentTitle);
                }
            }
        });

        urlEdit.setOnEditorActionListener((v, actionId, event) -> onUrlEditorAction(v, actionId, event));
        loadingView3 = findView(R.id.loadingView);
        progressText = (TextView) findView(R.id.progressText);
        FrameLayout frameLayout = (FrameLayout) findView(R.id.web_view_container);
        // Empties the container first, so a repeated call does not stack a second web view.
        frameLayout.removeAllViews();

        // The index -1 and MATCH_PARENT params make the web view fill the container. The builder
        // attaches the custom settings, the permission interceptor, the UI controller, an error
        // page with a retry button, both middleware clients, and an extra cookie header for the
        // home URL before createAgentWeb. go() then loads the same home URL.
        agentWeb = AgentWeb.with(this).setAgentWebParent(frameLayout, -1, new FrameLayout.LayoutParams(-1, -1)).useDefaultIndicator(-1, 3).setAgentWebWebSettings(createWebSettings()).setPermissionInterceptor(permissionInterceptor).setSecurityType(AgentWeb.SecurityType.STRICT_CHECK).setAgentWebUIController(new WebUiController(getHostActivity())).setMainFrameErrorView(R.layout.agentweb_error_page, R.id.error_retry).useMiddlewareWebClient(createWebClient()).useMiddlewareWebChrome(createWebChromeClient()).additionalHttpHeader(getHomeUrl(), "cookie", "YOUR_COOKIE_VALUE").setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl().createAgentWeb().ready().go(getHomeUrl());
        WebView webView = agentWeb.getWebCreator().getWebView();
        if (webView != null) {
            // Exposes a JsBridge object to page scripts under the name AndroidInterface.
            webView.addJavascriptInterface(new JsBridge(context, webView), "AndroidInterface");
            // Touching the page takes focus away from the address bar and hides the keyboard.
            // Returning false leaves the touch for the web view to handle, so scrolling and clicks
            // still work.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (urlEdit != null) {
                            urlEdit.clearFocus();
                            AppUtils.hideKeyboard(urlEdit);
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * These chrome callbacks drive the progress label. Once an icon arrives they also update the
     * title, the back and forward visibility, and the favourite icon.
     */
    public MiddlewareWebChromeBase createWebChromeClient() {
        return new BaseWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressText.setText(newProgress + "%");
                // Progress 100 hides the loading view. onPageFinished and onReceivedIcon also hide
                // it, whichever of the three comes first.
                if (newProgress == 100) {
                    loadingView3.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                // Leaves the field alone while the user is typing, so their input is not
                // overwritten by the title.
                if (urlEdit != null && !urlEdit.isFocused()) {
                    // 更新 URL 输入框的内容为当前页面的标题
                    urlEdit.setText(view.getTitle());
                }
                loadingView3.setVisibility(View.GONE);
                favicon = icon; // 缓存当前页面的 favicon 图标
                WebView webView = agentWeb.getWebCreator().getWebView();
                // INVISIBLE, unlike GONE, keeps the button's space in the toolbar, so the other
                // controls do not shift as history changes.
                if (webView.canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.INVISIBLE);
                }
                if (webView.canGoForward()) {
                    forwardButton.setVisibility(View.VISIBLE);
                } else {
                    forwardButton.setVisibility(View.INVISIBLE);
                }
                // Rechecks the database for the page URL on an io thread and sets the favourite
                // icon to match.
                updateFavoriteState(view.getUrl());
            }

        };
    }

    /**
     * Page start and finish flip the refresh button between cancel and refresh. Main-frame errors
     * show the error layout, and every resource request passes through media capture and the
     * ad-domain check.
     */
    public MiddlewareWebClientBase createWebClient() {
        return new BaseWebClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView3.setVisibility(View.GONE);
                refreshButton.setTag(false);
                refreshButton.setImageResource(R.drawable.ic_refresh);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                BrowserFragment.this.favicon = favicon;
                loadingView3.setVisibility(View.VISIBLE);
                BrowserFragment.this.refreshButton.setTag(true);
                BrowserFragment.this.refreshButton.setImageResource(R.drawable.ic_cancel);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of subresources are ignored. For the main frame, code -1
                // (WebViewClient.ERROR_UNKNOWN) is also skipped without showing the error layout.
                if (request.isForMainFrame()) {
                    if (error.getErrorCode() == -1) {
                        return;
                    }
                    super.onReceivedError(view, request, error);
                    showPageError();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on any SSL error before passing the event to the base client.
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    String url = request.getUrl().toString();

                    if (popupDialog != null) {
                        handleMediaUrl(url);
                    }
                    // 命中广告域名规则时返回错误页
                    AdRule adRule = queryAdRule(url);
                    if (adRule != null) {
                        // The asset stream is handed to the WebResourceResponse and read by the
                        // WebView.
                        InputStream is = BrowserFragment.this.context.getAssets().open("web_error.html");
                        return new WebResourceResponse("text/html", "utf-8", 500, "Internal Server Error", null, is);
                    }
                    return super.shouldInterceptRequest(view, request);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return super.shouldInterceptRequest(view, request);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        };
    }

    /**
     * Settings adapter that allows HTTP content on HTTPS pages. It also replaces AgentWeb's
     * downloader with one built on the download library.
     */
    public IAgentWebSettings createWebSettings() {
        return new AbsAgentWebSettings() {
            // Shadows the fragment field of the same name and is filled by bindAgentWebSupport.
            // setDownloader reads its permission interceptor, so the binding has to have happened
            // before then.
            public AgentWeb agentWeb;

            @Override
            public void bindAgentWebSupport(AgentWeb agentWeb) {
                this.agentWeb = agentWeb;
            }

            @Override
            public AbsAgentWebSettings toSetting(WebView webView) {
                super.toSetting(webView);
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                return this;
            }

            @Override
            public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
                return super.setDownloader(webView, new DefaultDownloadImpl(getHostActivity(), webView, agentWeb.getPermissionInterceptor()) {
                    @Override
                    public ResourceRequest createResourceRequest(String url) {
                        // Each download request shows the library's indicator, retries 5 times,
                        // and sets the block max time to 100000.
                        return DownloadImpl.getInstance(BrowserFragment.this.getContext()).with(url).quickProgress().setEnableIndicator(true).autoOpenIgnoreMD5().setRetry(5).setBlockMaxTime(100000L);
                    }

                    @Override
                    public void taskEnqueue(ResourceRequest downloadRequest) {
                        // The listener overrides only delegate to the adapter, so download events
                        // keep the library's default handling.
                        downloadRequest.enqueue(new DownloadListenerAdapter() {
                            @Override
                            @DownloadingListener.MainThread
                            public void onProgress(String url, long downloaded, long length, long time) {
                                super.onProgress(url, downloaded, length, time);
                            }

                            @Override
                            public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                                return super.onResult(throwable, path, url, extra);
                            }

                            @Override
                            public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
                                super.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra);
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Picks the start page in this order: the fixed address when the feature switch is on, then
     * initialUrl, then the host of the BrowserEntity whose type equals the stored engine type,
     * then the host of that engine enum itself. For example, with no initialUrl and stored type T,
     * an entity of type T in browserEntities wins over the enum's host.
     */
    public final String getHomeUrl() {
        if (FeatureSwitch.isOn(context, "50005")) {
            return "http://www.baidu.com";
        }
        if (!TextUtils.isEmpty(initialUrl)) {
            return initialUrl;
        }
        // Engine type from persistent storage. When nothing has been saved it defaults to the type
        // of MENU_100.
        int type = (Integer) StorageHelper.get(HawkEnum.BROWSER_ENGINE.getDetail(), BrowserEngineType.MENU_100.getType());
        BrowserEngineType engineType = BrowserEngineType.parseSizeEnum(type);
        if (AppUtils2.isNotEmpty(browserEntities)) {
            for (BrowserEntity browserEntity : browserEntities) {
                if (browserEntity.getType() == type) {
                    return browserEntity.getHost();
                }
            }
        }
        return engineType.getHost();
    }

    /**
     * Same lookup as getHomeUrl, but it returns the search prefix. loadInput appends the
     * URL-encoded query directly to this prefix.
     */
    public final String getSearchEngine() {
        int type = (Integer) StorageHelper.get(HawkEnum.BROWSER_ENGINE.getDetail(), BrowserEngineType.MENU_100.getType());
        BrowserEngineType engineType = BrowserEngineType.parseSizeEnum(type);
        if (AppUtils2.isNotEmpty(browserEntities)) {
            for (BrowserEntity browserEntity : browserEntities) {
                if (browserEntity.getType() == type) {
                    return browserEntity.getSearch();
                }
            }
        }
        return engineType.getSearch();
    }

    public final void loadInput(String input) throws UnsupportedEncodingException {

        if (isValidUrl(input)) {
            if (agentWeb != null) {
                agentWeb.getUrlLoader().loadUrl(input);
            }
        } else if (agentWeb != null) {
            String formattedUrl = normalizeUrl(input);
            if (isValidUrl(formattedUrl)) {
                urlEdit.setText(formattedUrl);
                agentWeb.getUrlLoader().loadUrl(formattedUrl);
            } else {
                String searchUrl = getSearchEngine() + URLEncoder.encode(input, "UTF-8");
                agentWeb.getUrlLoader().loadUrl(searchUrl);
            }
        }
    }

    // 基于 registerForActivityResult() 的注册方式
    public final void registerActivityLauncher() {
        // Registration happens during view setup, before the popup button can launch it.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onRewardResult(result));
    }

    /**
     * Reads the title and URL on the main thread, where WebView getters must be called. It then
     * toggles the favourite on an io thread, and onLinkCreated hides the loading indicator.
     */
    public final void saveCurrentPageLink() {
        // 显示加载指示器
        showLoading();
        WebView webView = agentWeb.getWebCreator().getWebView();
        Observable.just(new Pair<>(webView.getTitle(), webView.getUrl())).map(pair -> saveLinkFromPair(pair))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(link -> onLinkCreated(link));
    }

    public final void updateFavoriteState(String url) {
        // Counts Link rows whose link equals the URL; any count above zero marks the page as a
        // favourite. Errors are shown as a toast.
        Observable.just(url).map(it -> DbManager.getInstance().getDaoSession().getLinkDao().queryBuilder().where(LinkDao.Properties.Link.eq(it)).count() > 0L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(isFavorite -> updateFavoriteIcon(isFavorite), throwable -> onLinkStateError(throwable));
    }

    public final boolean isValidUrl(String url) {
        String regex = "^(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*(?:/[-A-Za-z0-9+&@#/%=?~_|!:,.;]*)?$";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(url);
        return m.find();
    }

    public String normalizeUrl(String input) {
        String regex = "^(?:(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,}|localhost)(?::\\d{1,5})?(?:/.*)?$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);

        if (matcher.matches() && !input.startsWith("http://") && !input.startsWith("https://")) {
            return "http://" + input;
        }
        return input;
    }

    public final void showPageError() {
        try {
            // 通过反射调用 WebParentLayout 的非公开方法显示错误页
            WebParentLayout webParentLayout = (WebParentLayout) agentWeb.getWebCreator().getWebParentLayout();
            // Depends on WebParentLayout having a method named showPageMainFrameError. If the
            // lookup or the call fails, the error is only logged and no error page appears.
            Method declaredMethod = webParentLayout.getClass().getDeclaredMethod("showPageMainFrameError");
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(webParentLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean onUrlEditorAction(TextView v, int actionId, KeyEvent event) {

        // Handles the keyboard Done action or an Enter key event; returning true consumes it.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            try {
                loadInput(urlEdit.getText().toString().trim());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Shared click feedback called first in each toolbar handler.
     */
    public final void logClickEvent() {
        EventLogger.vibrate2(20);
    }

    public final AdRule queryAdRule(String url) {
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            return adRuleDao.queryBuilder().where(AdRuleDao.Properties.Type.eq("DOMAIN"), AdRuleDao.Properties.Rule.eq(host), AdRuleDao.Properties.State.eq(2)).unique();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void onRewardResult(ActivityResult result) {
        // A RESULT_OK carrying data opens the video popup. Any other outcome, including the user
        // backing out, shows the failure dialog.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            showVideoPopup();
        } else {
            new AlertDialogBuilder(context)
                    .build()
                    .setTitle(AppUtils2.getString(R.string.dialog_title_confirm))
                    .setMessage(AppUtils2.getString(R.string.dialog_message_ad_failed))
                    .setPositiveButton(AppUtils2.getString(R.string.dialog_button_neutral), null).show();
        }
    }

    /**
     * Called on WebView request threads. Posting message 1 moves the adapter update onto the main
     * looper.
     */
    public final void handleMediaUrl(String url) {
        if (isMediaUrl(url)) {
            handler.obtainMessage(1, url).sendToTarget();
        }
    }

    /**
     * Creates a fresh popup and adapter each time it is called. Closing the popup clears and drops
     * the adapter and the popup reference, which turns capture off in shouldInterceptRequest.
     */
    public final void showVideoPopup() {
        popupDialog = new PopupDialog(getHostActivity());
        popupDialog.showContent(new PopupLayout(context), new PopupDialog.PopupCallback() {
            @Override
            public void onCreated(View view) {
                view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (popupDialog != null) {
                            popupDialog.close();
                        }
                    }
                });
                view.findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        videoAdapter.setItems(null);
                    }
                });
                RecyclerViewSupport recyclerView = (RecyclerViewSupport) view.findViewById(R.id.videoRecyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                View empty = view.findViewById(R.id.layout_list_empty);
                recyclerView.setEmptyView(empty);
                recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
                videoAdapter = new VideoAdapter(context, R.layout.item_video);
                recyclerView.setAdapter(videoAdapter);
                // Reloads now that popupDialog and videoAdapter are set, so the page's requests
                // pass through capture again and media it already fetched lands in the list.
                agentWeb.getUrlLoader().reload();
            }

            @Override
            public void remove() {
                videoAdapter.setItems(null);
                videoAdapter = null;
                popupDialog = null;
            }
        });
    }

    /**
     * Acts only on long presses over images. An ordinary image URL passes through unchanged. For a
     * data URI, the Base64 part is written as a .png under the app's external cache folder, and
     * that file path is used instead. The result opens in the image preview, and returning true
     * consumes the long press.
     */
    private boolean onImageLongPress(View v) {

        WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
        int type = hitTestResult.getType();

        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // 获取图片的URL
            Observable.just(hitTestResult.getExtra()).map(imageUrl -> {
                // An empty extra, or a failed write, produces an empty string, which is still
                // passed on to openImagePreview.
                if (!TextUtils.isEmpty(imageUrl)) {
                    if (imageUrl == null || !imageUrl.startsWith("data:")) {
                        return imageUrl;
                    }
                    try {
                        // 解析 Base64 数据
                        String[] parts = imageUrl.split(",");
                        // parts[1] is the payload after the first comma of a
                        // data:<mime>;base64,<payload> URI.
                        byte[] imageBytes = Base64.decode(parts[1], Base64.DEFAULT);

                        // 保存到本地文件
                        File file = new File(AppUtils2.getContext().getExternalFilesDir("cache"), "image_" + System.currentTimeMillis() + ".png");
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            fos.write(imageBytes);
                            fos.flush();
                        }

                        // 返回本地文件路径
                        return file.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return "";
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(path -> openImagePreview(path), error -> {

            });
            return true;
        }
        return false;
    }

    public final void setupLongClickListener() {
        agentWeb.getWebCreator().getWebView().setOnLongClickListener(this::onImageLongPress);
    }

    private void openImagePreview(String path) {
        // The preview opens in ToolsActivity, with the path or URL passed as OPEN_DATA.
        Intent intent = new Intent(context, ToolsActivity.class);
        intent.putExtra("OPEN_TYPE", ToolsEnum.PREVIEW_IMAGE_PUBLIC.getType());
        intent.putExtra("OPEN_DATA", path);
        startActivity(intent);
    }

    private void updateFavoriteIcon(Boolean isFavorite) {
        if (isFavorite) {
            favoriteIcon.setImageResource(R.drawable.ic_favorite_selected);
        } else {
            favoriteIcon.setImageResource(R.drawable.ic_nofavorite);
        }
    }

    private void onLinkStateError(Throwable error) {
        showToast(error.getMessage());
    }

    public final void dismissPopup() {
        if (popupDialog != null) {
            popupDialog.close();
        }
    }

    /**
     * Inserts a PrivateMedia row on an io thread. imagePath is read into the thumbnail bytes,
     * videoPath is stored as the file path, and the row is filed under the browser feature name
     * with file type 1. Any exception returns false, which shows the failure toast.
     */
    public final void saveVideoToPrivate(String imagePath, String videoPath) {
        showLoading();
        Observable.just(new Pair<>(imagePath, videoPath)).map(new Func1<Pair<String, String>, Boolean>() {
            @Override
            public Boolean call(Pair<String, String> pair) {
                try {
                    AbstractDao privateMediaDao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
                    File file = new File(pair.first);
                    byte[] byteArray = MediaUtils.readFileBytes(file.getAbsolutePath());
                    PrivateMedia privateMedia = new PrivateMedia();
                    privateMedia.setF_dir_name(AppUtils2.getString(R.string.browser_feature));
                    privateMedia.setF_file_name(file.getName());
                    privateMedia.setF_file_path(pair.second);
                    privateMedia.setThumbnail(byteArray);
                    privateMedia.setVideo_time("");
                    privateMedia.setF_file_type(1);
                    privateMediaDao.insert(privateMedia);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(success -> onSaveVideoResult(success), error -> onSaveVideoError(error));
    }

    private void onSaveVideoResult(Boolean success) {
        hideLoading();
        // Reports the outcome of the insert that saveVideoToPrivate started.
        if (success) {
            showToast(AppUtils2.getString(R.string.added_success));
        } else {
            showToast(AppUtils2.getString(R.string.added_failed));
        }
    }

    private void onSaveVideoError(Throwable error) {
        showToast(error.getMessage());
    }

    /**
     * Loads every saved Link on an io thread and sets each one's check flag to 0 before the tag
     * dialog shows them. The flag is reset only on the loaded objects; no update is issued here.
     */
    public final void loadLinksForTags() {
        // The null value only starts the chain, so the map step runs on the io scheduler.
        Observable.just(null) // 需要一个初始值
                .map(data -> {
                    List<Link> linkList = DbManager.getInstance().getDaoSession().getLinkDao().queryBuilder().list();
                    if (AppUtils2.isNotEmpty(linkList)) {
                        for (Link link : linkList) {
                            link.setCheck(0);
                        }
                    }
                    return linkList;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(linkList -> showLinkTagDialog(linkList), error -> {

        });
    }

    /**
     * Acts as a toggle keyed on the URL. If rows already exist for it, they are all deleted and an
     * unsaved Link with no icon is returned. Otherwise the cached favicon, if any, is written as a
     * PNG named by the current time under the external browser folder, and its path is stored with
     * the new row. Without a favicon the row is inserted with no icon. Returns null when
     * compression reports failure or writing throws.
     */
    private Link saveLinkFromPair(Pair pair) {
        AbstractDao linkSession = DbManager.getInstance().getDaoSession().getLinkDao();
        List<Link> linkList = linkSession.queryBuilder().where(LinkDao.Properties.Link.eq(pair.second)).list();
        if (AppUtils2.isNotEmpty(linkList)) {
            linkSession.deleteInTx(linkList);
            Link link = new Link();
            link.setName((String) pair.first);
            link.setLink((String) pair.second);
            link.setIcon(null);
            return link;
        } else {
            Bitmap icon = favicon;
            if (icon != null) {
                File saveDir = new File(context.getExternalFilesDir("browser"), System.currentTimeMillis() + ".png");

                // 2. 写入文件
                try (FileOutputStream out = new FileOutputStream(saveDir)) {
                    if (icon.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        // 3. 创建Link实体
                        Link link = new Link();
                        link.setName((String) pair.first);
                        link.setLink((String) pair.second);
                        link.setIcon(saveDir.getAbsolutePath());   // 存储可访问的文件路径
                        // 4. 保存到数据库
                        linkSession.insert(link);
                        // detachAll clears the DAO's identity scope, so later queries build fresh
                        // objects instead of returning cached ones.
                        linkSession.detachAll();
                        return link;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Link link = new Link();
                link.setName((String) pair.first);
                link.setLink((String) pair.second);
                linkSession.insert(link);
                linkSession.detachAll();
                return link;
            }
        }
        return null;
    }

    /**
     * A link with an icon counts as newly saved. It is kept in favoriteIcon's tag, the icon flies
     * to the links button, and a Snackbar action opens the title editor for it. A link without an
     * icon, including the deleted case, only shows a toast. In both cases the favourite icon is
     * refreshed from the database.
     */
    private void onLinkCreated(Link link) {

        hideLoading();
        if (link != null) {
            if (TextUtils.isEmpty(link.getIcon())) {
                showToast(AppUtils2.getString(R.string.link_saved_no_icon));
            } else {
                favoriteIcon.setTag(link);
                AnimUtils.flyToTarget(getHostActivity(), favoriteIcon, addLinkButton, new AnimUtils.ViewAnimatorCallback() {
                    @Override
                    public void onAnimationEnd() {
                        BrowserFragment.this.showToast(AppUtils2.getString(R.string.link_saved_success));
                        Link savedLink = (Link) favoriteIcon.getTag();
                        AnimUtils.playTargetAnimation(addLinkButton);
                        Snackbar.make(toolbar, AppUtils2.getString(R.string.link_saved_snack), Snackbar.LENGTH_LONG).setAction(AppUtils2.getString(R.string.link_saved_cancel), new LinkClickListener(savedLink)).setActionTextColor(BrowserFragment.this.context.getColor(R.color.amber_A200)).show();
                    }
                });
            }
            updateFavoriteState(link.getLink());
        } else {
            showToast(AppUtils2.getString(R.string.link_save_failed));
        }
    }

    private void showLinkTagDialog(List<Link> linkList) {
        // Selecting a link in the dialog loads its address in the current web view.
        TagDialog tagDialog = TagDialog.create(context);
        tagDialog.setListener(new TagDialog.TagListener() {
            @Override
            public void onTagSelected(Link link) {
                agentWeb.getUrlLoader().loadUrl(link.getLink());
            }
        });
        tagDialog.setLinks(linkList);
        tagDialog.show();
    }

    /**
     * Bottom dialog for renaming a saved link. An empty title is refused; otherwise the name is
     * updated in the database and the dialog closes. The dialog is added as a lifecycle observer
     * of the host, so context must be a TransitionActivity for the cast to succeed.
     */
    public final void showLinkEditor(Link link) {
        editDialog = new BaseBottomDialog(context, link) {
            @Override
            public void initContentView(View view) {
                Link linkData = (Link) getData();
                BrowserFragment.this.titleEdit = (EditText) view.findViewById(R.id.titleEdit);
                BrowserFragment.this.titleEdit.requestFocus();
                BrowserFragment.this.titleEdit.setHint(AppUtils2.getString(R.string.enter_local_file_name));
                BrowserFragment.this.titleEdit.setText(linkData.getName());
                view.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                view.findViewById(R.id.saveTitleButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AbstractDao linkDao = DbManager.getInstance().getDaoSession().getLinkDao();
                        String title = BrowserFragment.this.titleEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(title)) {
                            BrowserFragment.this.showToast(AppUtils2.getString(R.string.please_enter_title));
                        } else {
                            // update needs the Link to carry its database key. The object shown
                            // here came from insert in saveLinkFromPair, which assigned that key.
                            Link link = (Link) getData();
                            link.setName(title);
                            linkDao.update(link);
                            BrowserFragment.this.showToast(AppUtils2.getString(R.string.update_successful));
                            AppUtils.hideKeyboard(BrowserFragment.this.titleEdit);
                            dismiss();
                        }
                    }
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.dialog_link_title;
            }

            /**
             * 是否允许点击外部隐藏
             */
            @Override
            public boolean isCancelOnOutsideTouch() {
                return true;
            }

            @Override
            public boolean isSoftInputAdjustEnabled() {
                return true;
            }
        };

        editDialog.show();
        TransitionActivity activity = (TransitionActivity) context;
        activity.getLifecycle().addObserver(editDialog);
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T data) {

    }

    @Override
    public void initListeners() {

    }

    /**
     * Leaves files unchanged. The system engine, an empty selection, or URIs that resolve to no
     * paths all hand the original URIs straight back to the callback.
     */
    @Override
    public void compressFile(String compressEngine, Uri[] uris, ValueCallback<Uri[]> callback) {
        Log.e(TAG, "compressFile type:" + compressEngine);
        if ("system".equals(compressEngine)) {
            callback.onReceiveValue(uris);
            return;
        }
        if (uris == null || uris.length == 0) {
            callback.onReceiveValue(uris);
        } else {
            String[] paths = AgentWebUtils.uriToPath(getAttachedActivity(), uris);
            if (paths == null || paths.length == 0) {
                callback.onReceiveValue(uris);
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialUrl = getArguments().getString("param1");
            entitiesJson = getArguments().getString("param2");
        }
    }

    @Override
    public void onDestroyView() {
        if (agentWeb != null) {
            agentWeb.clearWebCache();
            agentWeb.getWebCreator().getWebView().clearFormData();
            agentWeb.getWebCreator().getWebView().clearHistory();
            agentWeb.getWebLifeCycle().onDestroy();
        }
        App.getBus().post(new OttoEnumMessage(OttoEnum.CLEAR_CACHE, ""));
        dismissPopup();
        FileCompressor.getInstance().unregisterFileCompressEngine(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
        if (advertBanner != null) {
            advertBanner.pause();
        }
    }

    @Override
    public void onResume() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
        if (advertBanner != null) {
            advertBanner.resume();
        }
    }

    /**
     * Adapter over the captured media URLs. Each row binds a VideoThumbnail to its URL. The
     * preview and save buttons keep that thumbnail in their tag and read its first-frame path and
     * video path at click time.
     */
    public class VideoAdapter extends BaseRecyclerViewAdapter<String> {

        public VideoAdapter(Context context, int layout) {
            super(context, layout);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {
            String url = (String) getItems().get(position);
            VideoThumbnail videoThumbnail = (VideoThumbnail) holder.getView(R.id.videoThumbnail);
            videoThumbnail.setupMediaPlayer(url);
            View previewButton = holder.getView(R.id.btn_preview);
            previewButton.setTag(videoThumbnail);
            previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserFragment.this.showLoading();
                    VideoThumbnail thumbnail = (VideoThumbnail) v.getTag();
                    String imagePath = thumbnail.getFistFrame();
                    String videUrl = thumbnail.getVideoPath();
                    BrowserFragment.this.hideLoading();
                    // Opens the video preview, with the video address as OPEN_DATA and the
                    // first-frame image as OPEN_DATA_2.
                    Intent intent = new Intent(BrowserFragment.this.context, ToolsActivity.class);
                    intent.putExtra("OPEN_TYPE", ToolsEnum.PREVIEW_VIDEO_PUBLIC.getType());
                    intent.putExtra("OPEN_DATA", videUrl);
                    intent.putExtra("OPEN_DATA_2", imagePath);
                    BrowserFragment.this.startActivity(intent);
                }
            });
            View saveButton = holder.getView(R.id.saveButton);
            saveButton.setTag(videoThumbnail);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserFragment.this.showLoading();
                    VideoThumbnail thumbnail = (VideoThumbnail) v.getTag();
                    String imagePath = thumbnail.getFistFrame();
                    String videUrl = thumbnail.getVideoPath();
                    BrowserFragment.this.hideLoading();
                    // Stores the first frame as the thumbnail and the video address as the media
                    // path.
                    BrowserFragment.this.saveVideoToPrivate(imagePath, videUrl);
                }
            });
        }
    }

    /**
     * Snackbar action bound to one saved Link. It opens the title editor for that link and logs
     * any failure instead of letting it propagate.
     */
    public class LinkClickListener implements View.OnClickListener {

        public Link link;

        public LinkClickListener(Link link) {
            this.link = link;
        }

        @Override
        public void onClick(View view) {
            try {
                showLinkEditor(link);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
