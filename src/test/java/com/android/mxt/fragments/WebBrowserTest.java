/*
 * Runs the browser screens in Robolectric: the bookmark grid and engine menu of
 * VipBrowserFragment, the address bar and request interception of BrowserFragment, and
 * HtmlActivity's loading and error view. A class-wide MxtServer on a free port is published
 * through mxt.api before any activity is built. Tests that need real pages start their own
 * HttpServer, which stopPages shuts down. Results come from the Link and AdRule tables through
 * DbManager, the shadow WebView's last loaded URL and the Intents activities record. WebViewClient
 * callbacks are called directly with a hand-built WebResourceRequest.
 */
package com.android.mxt.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mxt.R;
import com.android.mxt.act.HtmlActivity;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.ad.RewardActivity;
import com.android.mxt.beans.FunctionBean;
import com.android.mxt.config.BrowserEngineType;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.AdRule;
import com.android.mxt.db.tables.Link;
import com.android.mxt.dialog.MainMenuDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.util.LinkTextHelper;
import app.util.StorageHelper;
import database.DbManager;
import stubs.server.MxtServer;

/**
 * The private browser (bookmarks, engine picker, address bar, ad-block rules) and the web page
 * screen, opened from ToolsActivity as the tool list opens them; pages come from a server on
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {

    private static MxtServer mxtServer;
    /**
     * Null unless the test called startPages, which is why stopPages checks it.
     */
    private HttpServer pages;

    @BeforeClass
    public static void startServer() throws Exception {
        mxtServer = new MxtServer(0);
        mxtServer.start();
        System.setProperty("mxt.api", "http://127.0.0.1:" + mxtServer.getPort());
    }

    @AfterClass
    public static void stopServer() {
        mxtServer.stop();
    }

    @After
    public void stopPages() {
        if (pages != null) {
            pages.stop(0);
        }
    }

    /** Serves /a.html (with an icon link), /b.html and /about.html; returns the base address. */
    private String startPages() throws Exception {
        // Port 0 picks a free port, and backlog 0 leaves the system default.
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Each page's title is its path, and only /a.html carries an icon link, so /b.html and
            // /about.html take the no-icon path.
            String html = "<html><head><title>" + path + "</title>"
                    + (path.equals("/a.html") ? "<link rel=\"icon\" href=\"/a.ico\">" : "")
                    + "</head><body>page " + path + "</body></html>";
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // The exact byte length goes out as Content-Length, so the client knows where the body
            // ends.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        pages.start();
        return "http://127.0.0.1:" + pages.getAddress().getPort();
    }

    /**
     * Reads the whole response as UTF-8; it shows that the URL handed to a WebView really serves
     * the expected page.
     */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /**
     * Up to 500 rounds of a 10 ms sleep plus a main-looper idle, about 5 s in all. The final
     * assert fails the test if the condition is still false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static ToolsActivity openTools(Intent intent) {
        return Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
    }

    private static ToolsActivity openVipBrowser() {
        return openTools(new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class)
                .putExtra("OPEN_TYPE", ToolsEnum.VIP_BROWSER.getType()));
    }

    /**
     * A RecyclerView has holders only for laid-out rows, so the grid is measured and laid out at
     * 1080x1920 before the lookup; id 0 returns the whole row.
     */
    private static View cell(RecyclerView grid, int position, int id) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    private static List<Link> storedLinks() {
        // detachAll empties the DAO's entity cache, so loadAll rereads rows the app changed
        // instead of returning stale cached objects.
        DbManager.getInstance().getDaoSession().getLinkDao().detachAll();
        return DbManager.getInstance().getDaoSession().getLinkDao().loadAll();
    }

    private static void addBookmark(RecyclerView grid, String title, String url) {
        // The last cell is the add tile; its dialog takes a title and a URL, and confirming saves
        // them.
        cell(grid, grid.getAdapter().getItemCount() - 1, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_add_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.et_add_url)).setText(url);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /** Two bookmarks added (icons found on their pages) beside the stored default, the default renamed, all deleted in edit mode. */
    @Test
    public void bookmarksAreAddedRenamedAndDeleted() throws Exception {
        String base = startPages();
        VipBrowserFragment fragment = (VipBrowserFragment) openVipBrowser().currentFragment;
        RecyclerView grid = fragment.recyclerView;
        // One stored default link plus the add tile makes two grid items.
        waitFor(() -> storedLinks().size() == 1 && grid.getAdapter().getItemCount() == 2);

        addBookmark(grid, "A", base + "/a.html");
        waitFor(() -> storedLinks().size() == 2 && grid.getAdapter().getItemCount() == 3);
        addBookmark(grid, "B", base + "/b.html");
        waitFor(() -> storedLinks().size() == 3 && grid.getAdapter().getItemCount() == 4);
        // Rows come back in insert order: 0 is the default, 1 is A and 2 is B. The icon link on A
        // is resolved against the page to base + /a.ico.
        List<Link> links = storedLinks();
        assertEquals(base + "/a.ico", links.get(1).getIcon());
        // no icon link on the page: /favicon.ico at the page's host
        assertEquals("http://127.0.0.1/favicon.ico", links.get(2).getIcon());

        cell(grid, 0, R.id.tv_site_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_rename)).setText("  Bee  ");
        rename.findViewById(R.id.tv_confirm).performClick();
        // The padded name is stored trimmed; waitFor is used because the rename reaches the table
        // later.
        waitFor(() -> "Bee".equals(storedLinks().get(0).getName()));
        assertEquals("A", storedLinks().get(1).getName());

        // A long click on the first icon turns on edit mode, which makes the delete marks
        // clickable.
        cell(grid, 0, R.id.iv_site_img).performLongClick();
        // Deleting from the highest position down keeps the lower positions valid while rows are
        // removed.
        cell(grid, 2, R.id.iv_site_del).performClick();
        cell(grid, 1, R.id.iv_site_del).performClick();
        cell(grid, 0, R.id.iv_site_del).performClick();
        assertTrue(storedLinks().isEmpty());
        // Only the add tile is left.
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /** Without a licence the picker lists Baidu and Google only; the choice is stored. */
    @Test
    public void enginePickerOffersOnlyFreeEnginesWithoutLicence() {
        ToolsActivity activity = openVipBrowser();
        activity.findViewById(R.id.tv_title_right_1).performClick();

        // The menu is a popup window, found as the application's latest popup.
        MainMenuDialog menu = (MainMenuDialog) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        List<Integer> ids = new ArrayList<>();
        for (FunctionBean bean : menu.adapter.getItems()) {
            ids.add(bean.getId());
        }
        assertEquals(List.of(BrowserEngineType.MENU_100.getType(), BrowserEngineType.MENU_101.getType()), ids);

        RecyclerView rows = menu.getContentView().findViewById(R.id.rec_item);
        // Row 1 is the second engine; clicking its convert view stores MENU_101 under
        // BROWSER_ENGINE and closes the menu.
        cell(rows, 1, R.id.convert).performClick();
        assertEquals(BrowserEngineType.MENU_101.getType(), StorageHelper.get(HawkEnum.BROWSER_ENGINE.getDetail(), 0));
        assertTrue(!menu.isShowing());
    }

    /** The browser button opens the web page; an address typed there is loaded with http:// added. */
    @Test
    public void typedAddressOpensNormalisedInBrowser() throws Exception {
        ToolsActivity home = openVipBrowser();
        VipBrowserFragment vip = (VipBrowserFragment) home.currentFragment;
        // The title button is pressed only after vip.data is set, once the fragment has loaded.
        waitFor(() -> vip.data != null);
        home.findViewById(R.id.tv_title_right_2).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ToolsEnum.BROWSER.getType(), next.getIntExtra("OPEN_TYPE", -1));

        ToolsActivity page = openTools(next);
        BrowserFragment browser = (BrowserFragment) page.currentFragment;
        WebView webView = browser.agentWeb.getWebCreator().getWebView();
        // With no OPEN_DATA, the page screen loads this start URL.
        assertEquals("https://www.baidu.com", shadowOf(webView).getLastLoadedUrl());

        EditText urlEdit = page.findViewById(R.id.urlEdit);
        urlEdit.setText("example.com/news?id=7");
        urlEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals("http://example.com/news?id=7", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://example.com/news?id=7", urlEdit.getText().toString());
    }

    /** A request to a host in an active DOMAIN rule of the AdRule table is answered with an error page. */
    @Test
    public void adRuleBlocksItsDomain() {
        AdRule rule = new AdRule();
        rule.setType("DOMAIN");
        rule.setRule("ads.example.com");
        rule.setState(2);
        DbManager.getInstance().getDaoSession().getAdRuleDao().insert(rule);
        ToolsActivity page = openTools(new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class)
                .putExtra("OPEN_TYPE", ToolsEnum.BROWSER.getType())
                .putExtra("OPEN_DATA", "https://www.example.com/"));
        WebView webView = ((BrowserFragment) page.currentFragment).agentWeb.getWebCreator().getWebView();

        // The client is called directly; a non-null response with status 500 means the request was
        // answered in place of the real one.
        WebResourceResponse blocked = shadowOf(webView).getWebViewClient()
                .shouldInterceptRequest(webView, request("https://ads.example.com/banner.js"));
        assertNotNull(blocked);
        assertEquals(500, blocked.getStatusCode());
        // A host outside the rule gets null, which lets the WebView load it normally.
        assertNull(shadowOf(webView).getWebViewClient()
                .shouldInterceptRequest(webView, request("https://www.example.com/app.js")));
    }

    /**
     * Without VIP the media list asks for a reward ad or VIP: "VIP" opens the pay screen, a
     * rewarded ad opens the list, which then collects the page's video requests.
     */
    @Test
    public void mediaListNeedsRewardOrVip() {
        ToolsActivity page = openTools(new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class)
                .putExtra("OPEN_TYPE", ToolsEnum.BROWSER.getType())
                .putExtra("OPEN_DATA", "https://www.example.com/"));
        BrowserFragment browser = (BrowserFragment) page.currentFragment;

        page.findViewById(R.id.openPopupButton).performClick();
        // The dialog's negative button is the VIP choice: it starts the PAY tool and no media list
        // is created.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertEquals(ToolsEnum.PAY.getType(), shadowOf(page).getNextStartedActivity().getIntExtra("OPEN_TYPE", -1));
        assertNull(browser.popupDialog);

        page.findViewById(R.id.openPopupButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // The positive button starts RewardActivity for a result; receiveResult delivers RESULT_OK
        // by hand, because Robolectric never runs the started activity.
        Intent reward = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(RewardActivity.class.getName(), reward.getComponent().getClassName());
        shadowOf(page).receiveResult(reward, Activity.RESULT_OK, new Intent());
        assertNotNull(browser.popupDialog);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.videoRecyclerView) != null);

        // the row's player is ready before its texture exists, so its frame waits for the texture
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.example.com/v/clip.mp4"),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        WebView webView = browser.agentWeb.getWebCreator().getWebView();
        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("https://cdn.example.com/v/clip.mp4"));
        // Only the .mp4 request is collected, and the .js request is ignored, as the assertion
        // shows.
        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("https://cdn.example.com/app.js"));
        // Idles so that updates posted to the main looper reach the adapter before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("https://cdn.example.com/v/clip.mp4"), browser.videoAdapter.getItems());

        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(browser.popupDialog);
    }

    /**
     * Builds a sub-resource request by default; the two-argument form can mark it as a main-frame
     * request.
     */
    private static WebResourceRequest request(String url) {
        return request(url, false);
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Every request is a plain GET with no headers that is not a redirect and has no user
        // gesture.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** An About link opens HtmlActivity, whose WebView is asked for the page the local server serves. */
    @Test
    public void aboutLinkLoadsLocalPageInHtmlActivity() throws Exception {
        String url = startPages() + "/about.html";
        ToolsActivity about = openTools(new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class)
                .putExtra("OPEN_TYPE", ToolsEnum.ABOUT_US.getType()));
        // Calls the shared link listener directly with the URL, as tapping a link would; the start
        // of HtmlActivity is then recorded on the about screen.
        LinkTextHelper.getListener().onLinkClick(url);
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());

        HtmlActivity activity = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();

        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
        // The page is also given a JavaScript bridge named AndroidInterface.
        assertNotNull(shadowOf(activity.webView).getJavascriptInterface("AndroidInterface"));
        // Fetching the loaded URL confirms that it serves the about page.
        assertTrue(fetch(shadowOf(activity.webView).getLastLoadedUrl()).contains("page /about.html"));
    }

    /** A failed page shows the error view over the bundled error page (a failed image does not); retry asks for the page again. */
    @Test
    public void failedLoadShowsErrorPageAndRetries() throws Exception {
        String url = "http://127.0.0.1:9/none.html";
        // openData is static and is set as well as the OPEN_DATA extra; retry is expected to load
        // this same URL.
        HtmlActivity.openData = url;
        HtmlActivity activity = Robolectric.buildActivity(HtmlActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class).putExtra("OPEN_DATA", url)).setup().get();
        WebView webView = activity.webView;

        // A failed sub-resource, with isForMainFrame false, leaves the error view hidden.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(url + "/logo.png"), null);
        assertEquals(View.GONE, activity.findViewById(R.id.view_error).getVisibility());
        // The same failure for the main frame loads the bundled error page and shows the error
        // view.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(url, true), null);

        assertEquals("file:///android_asset/web_error.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_error).getVisibility());
        // The error page has to exist in the assets and be non-empty, since the WebView is pointed
        // at it.
        try (InputStream page = activity.getAssets().open("web_error.html")) {
            assertTrue(page.read() != -1);
        }
        activity.findViewById(R.id.web_error_retry).performClick();
        // Retry hides the error view and loads the failed URL again in place of the error page.
        assertEquals(View.GONE, activity.findViewById(R.id.view_error).getVisibility());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
