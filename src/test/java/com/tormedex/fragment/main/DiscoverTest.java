/*
 * Tests the discover tab of Main2Activity and the CenterDetailActivity pages it opens, using
 * Robolectric and the shared StandInServer. The entry list comes from call 232, is stored in the
 * BookDbHelper HTTP cache and is shown from that cache on the next start before the fresh answer
 * arrives. Pages are read through the CacheWebViewClient's shouldInterceptRequest, which serves a
 * cache file and revalidates it using an ETag and a Last-Modified date kept in preferences.
 * Network loss is simulated by clearing the shadow ConnectivityManager's active network, and
 * server loss by pointing TaskUrls at a closed loopback port. Every activity built joins one list
 * that is torn down after each test.
 */
package com.tormedex.fragment.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.Main2Activity;
import com.tormedex.net.TaskUrls;
import com.tormedex.standin.StandInServer;
import com.tormedex.testutil.Screens;
import com.tormedex.testutil.Wait;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.FileUtils;
import com.tormedex.utils.PreferenceUtil;
import com.tormedex.utils.SignUtils;
import com.tormedex.view.CeneterItemView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import web.cache.CacheWebViewClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover tab and the pages it opens, with the page cache, from the main screen with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * The first entry's title in the form Screens.visibleTexts reports it.
     */
    private static final String FREE = "TextView#txt_centertitle: 限时免费：星河夜邮";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captures the default active network when the test is created so that online(true) can
     * restore it after online(false).
     */
    private final NetworkInfo network = cm.getActiveNetworkInfo();
    private StandInServer server;
    private Main2Activity main;

    @Before
    public void server() throws Exception {
        server = StandInServer.shared();
    }

    @After
    public void close() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    private void open() {
        // The selectTab extra 2 opens the discover tab.
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class,
                new Intent(app, Main2Activity.class).putExtra("selectTab", 2)).setup();
        controllers.add(controller);
        main = controller.get();
    }

    private List<String> texts() {
        return Screens.visibleTexts(main.getWindow().getDecorView());
    }

    /** The entries in the list below the first one. */
    private int rows() {
        ListView list = (ListView) main.findViewById(R.id.lv_discover);
        // For example, three items with one header view count as 2 entries.
        return list.getCount() - list.getHeaderViewsCount();
    }

    private void online(boolean on) {
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** Points the app at a loopback port where nothing listens. */
    private void serverDown() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        // The port is free again once closed, so nothing listens on it and requests to it fail.
        socket.close();
        TaskUrls.setAvailableIp(app, "http://127.0.0.1:" + socket.getLocalPort());
    }

    private WebView openPage(String url) {
        ActivityController<CenterDetailActivity> controller = Robolectric.buildActivity(CenterDetailActivity.class,
                new Intent(app, CenterDetailActivity.class).putExtra("url", url)).setup();
        controllers.add(controller);
        return (WebView) controller.get().findViewById(R.id.wv_center);
    }

    /** What the page's client hands the WebView when it asks for the url (null: the WebView loads it itself). */
    private static String load(WebView web, String url) throws Exception {
        // Calls the client directly, the way the WebView would for this request.
        WebResourceResponse response = web.getWebViewClient().shouldInterceptRequest(web, url);
        if (response == null) {
            return null;
        }
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the whole body one byte at a time until end of stream.
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        in.close();
        // For example "text/html <page body>".
        return response.getMimeType() + " " + out.toString("UTF-8");
    }

    /** The page cache's key of the url: its address without the scheme. */
    private static String key(String url) {
        return SignUtils.encode(Uri.parse(url).getEncodedSchemeSpecificPart());
    }

    private List<JSONObject> pageRequests() {
        return server.received("page");
    }

    private JSONObject lastPageRequest() {
        List<JSONObject> requests = pageRequests();
        // An empty object when nothing was received lets the waits call optInt and get 0 instead
        // of failing.
        return requests.isEmpty() ? new JSONObject() : requests.get(requests.size() - 1);
    }

    // ---- jobs ----

    @Test
    public void showsTheEntriesAndOnTheNextStartTheCachedOnesAtOnceThenTheFreshOnes() throws Exception {
        open();
        Wait.until("the entries", () -> texts().contains(FREE) && rows() == 2);
        ListView list = (ListView) main.findViewById(R.id.lv_discover);
        // Child 0 of the list is the header item.
        CeneterItemView header = (CeneterItemView) list.getChildAt(0);
        assertEquals("限时免费：星河夜邮", ((TextView) header.findViewById(R.id.txt_centertitle)).getText().toString());
        // The raw call-232 answer is kept in the HTTP cache under the code "232" and links to the
        // free.html page.
        String cached = BookDbHelper.getHttpCacheInfo(app, "232").response;
        assertTrue(cached.contains("free.html"));
        close();
        // Clearing the list keeps @After from destroying these screens a second time.
        controllers.clear();

        // Rewrites the cached title so that the cached entries can be told apart from the fresh
        // ones.
        BookDbHelper.putHttpCache(app, "232", cached.replace("限时免费：星河夜邮", "上周的活动"));
        CountDownLatch answer = new CountDownLatch(1);
        server.hold("232", answer);
        // The latch is released in finally, so a failed assertion still lets call 232 be answered.
        try {
            open();
            Wait.until("the cached entries", () -> texts().contains("TextView#txt_centertitle: 上周的活动"));
            // The cached title is already on screen while exactly one 232 request has been
            // received.
            assertEquals(1, server.received("232").size());
        } finally {
            answer.countDown();
        }
        Wait.until("the fresh entries", () -> texts().contains(FREE)
                && !texts().contains("TextView#txt_centertitle: 上周的活动"));
    }

    @Test
    public void withNoNetworkAndNoCacheTheNoNetViewAndToastShowAndATapLoadsAgain() throws Exception {
        // Offline and with the server down, neither the network nor the cache can supply the
        // entries.
        online(false);
        serverDown();
        open();
        View noNet = main.findViewById(R.id.tv_discover_no_net);
        Wait.until("the no-net view", () -> noNet.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.net_work_notcool), ShadowToast.getTextOfLatestToast());
        // No entry titles are shown.
        assertFalse(texts().toString().contains("txt_centertitle"));

        online(true);
        TaskUrls.setAvailableIp(app, server.url());
        // Tapping the no-net view loads again, now with the network and the server restored.
        noNet.performClick();
        Wait.until("the entries", () -> texts().contains(FREE));
        assertEquals(View.GONE, noNet.getVisibility());
    }

    @Test
    public void tappingAnEntryOpensItsPageWithItsContent() throws Exception {
        open();
        Wait.until("the entries", () -> rows() == 2);
        ListView list = (ListView) main.findViewById(R.id.lv_discover);
        // Tapping the first entry below the header starts its page with the newbook.html address.
        list.getChildAt(1).findViewById(R.id.imgview_click_bg).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(CenterDetailActivity.class.getName(), page.getComponent().getClassName());
        String url = server.url() + "/page/newbook.html";
        assertEquals(url, page.getStringExtra("url"));
        CeneterItemView header = (CeneterItemView) list.getChildAt(0);
        // A header with no data starts nothing when tapped.
        header.setData(null);
        header.findViewById(R.id.imgview_click_bg).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        ActivityController<CenterDetailActivity> detail = Robolectric.buildActivity(CenterDetailActivity.class, page).setup();
        controllers.add(detail);
        WebView web = (WebView) detail.get().findViewById(R.id.wv_center);
        // The page screen loads the address it received in the "url" extra.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getWebViewClient() instanceof CacheWebViewClient);
        assertTrue(Screens.visibleTexts(detail.get().getWindow().getDecorView()).contains("TextView#tv_center_title: 活动详情"));
        String shown = load(web, url);
        assertTrue(shown, shown.startsWith("text/html ") && shown.contains("书生沈砚夜宿竹林茅屋"));
    }

    @Test
    public void aPageOpensOfflineFromTheCacheAndOnlineIsRevalidated304KeepsIt200ReplacesIt() throws Exception {
        String url = server.url() + "/page/free.html";
        WebView web = openPage(url);
        assertTrue(load(web, url).contains("全本免费阅读"));
        // The first load fetches the page once from the server.
        assertEquals(1, pageRequests().size());

        online(false);
        assertTrue(load(web, url).contains("全本免费阅读"));
        // Offline, the page comes from the cache and no request is sent.
        assertEquals(1, pageRequests().size());

        online(true);
        File file = FileUtils.getCacheFile(app, key(url));
        // Online, the cached page is still returned at once, and a revalidation request follows in
        // the background.
        assertTrue(load(web, url).contains("全本免费阅读"));
        Wait.until("the revalidation", () -> pageRequests().size() == 2);
        // The unchanged page is answered with 304, so the cache file stays as it was.
        assertEquals(304, lastPageRequest().getInt("status"));

        server.editPage("/page/free.html", "活动延长一周。");
        // After the edit the old content is still served at first, while the revalidation gets a
        // 200 and rewrites the cache file with the new text.
        assertTrue(load(web, url).contains("全本免费阅读"));
        Wait.until("the changed page in the cache",
                () -> new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("活动延长一周"));
        assertEquals(200, lastPageRequest().getInt("status"));
        online(false);
        // Offline again, the updated cache now shows the edited text.
        assertTrue(load(web, url).contains("活动延长一周"));
    }

    // ---- rules ----

    @Test
    public void theValidatorsAreStoredUnderThePageAddressAndSentBackForItAlone() throws Exception {
        String url = server.url() + "/page/sign.html?from=shelf";
        WebView web = openPage(url);
        load(web, url);
        PreferenceUtil prefs = PreferenceUtil.getInstance(app);
        String lastModified = prefs.getString("cache304.lastModified." + key(url));
        String eTag = prefs.getString("cache304.eTag." + key(url));
        // The stored date ends in " GMT" and the stored ETag starts with a double quote; both are
        // stored under the page's key, as is the content type.
        assertTrue(lastModified.endsWith(" GMT") && eTag.startsWith("\""));
        assertEquals("text/html", prefs.getString(key(url)));

        assertTrue(load(web, url).contains("每天签到领取阅读奖励"));
        Wait.until("the revalidation", () -> pageRequests().size() == 2);
        JSONObject revalidation = lastPageRequest();
        // The revalidation sends the stored ETag back as If-None-Match and the stored date as
        // If-Modified-Since.
        assertEquals(eTag, revalidation.getString("ifNoneMatch"));
        assertEquals(lastModified, revalidation.getString("ifModifiedSince"));
        assertEquals(304, revalidation.getInt("status"));
        online(false);
        // A different query or a different host gives a different key, so with no cache entry and
        // no network the client returns null.
        assertNull(load(web, server.url() + "/page/sign.html?from=discover"));
        assertNull(load(web, url.replace("127.0.0.1", "localhost")));
    }

    @Test
    public void anAnswerThatIsNot200LeavesTheCacheAsItWas() throws Exception {
        String path = "/page/featured.html";
        String url = server.url() + path;
        WebView web = openPage(url);
        load(web, url);
        File file = FileUtils.getCacheFile(app, key(url));
        byte[] before = Files.readAllBytes(file.toPath());
        String eTag = PreferenceUtil.getInstance(app).getString("cache304.eTag." + key(url));

        // After this edit the server answers the page with 404, as the wait below shows.
        server.editPage(path, null);
        assertTrue(load(web, url).contains("编辑精选本周好书"));
        Wait.until("the revalidation", () -> lastPageRequest().optInt("status") == 404);
        // Gives a late write to the cache a chance to land before the file is compared.
        Thread.sleep(300);
        assertEquals(new String(before, "UTF-8"), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // Neither the cached bytes nor the stored ETag change after the 404.
        assertEquals(eTag, PreferenceUtil.getInstance(app).getString("cache304.eTag." + key(url)));
        online(false);
        assertTrue(load(web, url).contains("编辑精选本周好书"));
    }

    @Test
    public void aCacheEntryIsUsedOnlyWhenItsContentTypeIsStored() throws Exception {
        String path = "/page/newbook.html";
        String url = server.url() + path;
        WebView web = openPage(url);
        load(web, url);
        online(false);
        assertTrue(load(web, url).startsWith("text/html "));
        // With an empty stored content type, the client does not use the entry even though the
        // cache file still has content.
        PreferenceUtil.getInstance(app).putString(key(url), "");
        assertTrue(FileUtils.getCacheFile(app, key(url)).length() > 0);
        assertNull(load(web, url));
    }

    @Test
    public void aFailedFetchKeepsTheCachedEntriesWithoutTheError() throws Exception {
        open();
        Wait.until("the entries", () -> texts().contains(FREE));
        close();
        controllers.clear();
        // Resets the toast count so the check below sees only toasts from the second start.
        ShadowToast.reset();
        serverDown();
        open();
        Wait.until("the cached entries", () -> texts().contains(FREE) && rows() == 2);
        Thread.sleep(300);
        // Runs the UI work already posted to the main looper, so that a late error view or toast
        // would show up before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.tv_discover_no_net).getVisibility());
        // When the fetch fails but cached entries exist, the no-net view stays gone and no toast
        // is shown.
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(texts().contains(FREE));
    }
}
