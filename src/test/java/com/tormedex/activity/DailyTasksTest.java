package com.tormedex.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalreren.utils.Md5Util;
import com.dz.mfxsydb.R;
import com.dz.mfxsydb.wxapi.WXEntryActivity;
import com.tormedex.dialog.AwardDialog;
import com.tormedex.lib.utils.HtmlUtils;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.standin.StandInServer;
import com.tormedex.testutil.Wait;
import com.tormedex.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily tasks page with the server stand-in; the page's loading is told by its WebView's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class DailyTasksTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceUtil prefs = PreferenceUtil.getInstance(app);
    /**
     * Holds every controller built by open(), including a second screen opened in the same test,
     * so that close() can end each one after the test.
     */
    private final List<ActivityController<DailyTasksActivity>> controllers = new ArrayList<ActivityController<DailyTasksActivity>>();
    /**
     * Set by open() to the newest screen. After a second open(), the helpers read the new screen,
     * not the first.
     */
    private DailyTasksActivity tasks;

    @Before
    public void account() throws Exception {
        // The page's userId and sign are compared with PreferenceUtil's user id, so each test
        // first waits for that id to be non-empty.
        Wait.until("the account", () -> !prefs.getUserId().isEmpty());
    }

    @After
    public void close() {
        for (ActivityController<DailyTasksActivity> c : controllers) {
            // Runs the lifecycle calls in their required order: pause, then stop, then destroy.
            c.pause().stop().destroy();
        }
    }

    private DailyTasksActivity open(Intent intent) {
        // Robolectric's setup() runs create, start, post-create, resume and visible, so the
        // WebView has already been given its first URL when this returns.
        ActivityController<DailyTasksActivity> c = Robolectric.buildActivity(DailyTasksActivity.class, intent).setup();
        controllers.add(c);
        tasks = c.get();
        return tasks;
    }

    /** Through the personal tab's "daily tasks" row. */
    private DailyTasksActivity openShare() {
        // The selectTab extra opens the main screen on the tab that holds the daily tasks row
        // clicked below.
        ActivityController<Main2Activity> main = Robolectric.buildActivity(Main2Activity.class,
                new Intent(app, Main2Activity.class).putExtra("selectTab", 3)).setup();
        try {
            main.get().findViewById(R.id.row_person_daily_tasks).performClick();
            // The click only records the started intent in the shadow. The test builds the screen
            // from that same intent, so any extras the row sets reach it.
            Intent row = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(DailyTasksActivity.class.getName(), row.getComponent().getClassName());
            return open(row);
        } finally {
            // Done in finally so the main screen is destroyed even when the class-name assertion
            // fails.
            main.pause().stop().destroy();
        }
    }

    private WebView web() {
        return (WebView) tasks.findViewById(R.id.webivew_daily_tasks);
    }

    private ShadowWebView shadowWeb() {
        return shadowOf(web());
    }

    private int visibility(int id) {
        return tasks.findViewById(id).getVisibility();
    }

    private String title() {
        return ((TextView) tasks.findViewById(R.id.title_text)).getText().toString();
    }

    private void wechatAnswers(int errCode) {
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
                .putExtra("_wxapi_baseresp_errcode", errCode)).setup();
        // Running the tasks queued on the main looper lets the result reach the daily tasks screen
        // before the test asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void openingLoadsTheSharePageWithTheCommonParameters() throws Exception {
        openShare();
        assertEquals("每日任务", title());
        String url = shadowWeb().getLastLoadedUrl();
        String base = StandInServer.shared().url() + "/page/daily_share.html";
        assertTrue(url, url.startsWith(base + "?json="));
        // The common parameters are read from the object inside the json query parameter.
        JSONObject common = new JSONObject(Uri.parse(url).getQueryParameter("json")).getJSONObject("");
        assertEquals(prefs.getUserId(), common.getString("userId"));
        // The sign must equal the MD5 of deviceId, userId and time concatenated in that order, so
        // changing the order on the app side fails here.
        assertEquals(Md5Util.getMD5Str(common.getString("deviceId") + prefs.getUserId() + common.getString("time")), common.getString("sign"));
        // Fetches the page from StandInServer to prove the URL is served and that the page calls
        // dzbook.share, which needs dzbook registered as a JavaScript interface.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(HtmlUtils.readString(page.getInputStream()).contains("dzbook.share("));
        assertTrue(shadowWeb().getJavascriptInterface("dzbook") != null);

        // Plays a load in its real order: started shows the progress bar, then progress 100, then
        // the title, then finished.
        shadowWeb().getWebViewClient().onPageStarted(web(), url, null);
        assertEquals(View.VISIBLE, visibility(R.id.progressbar_loading));
        shadowWeb().getWebChromeClient().onProgressChanged(web(), 100);
        shadowWeb().getWebChromeClient().onReceivedTitle(web(), "每日分享");
        shadowWeb().getWebViewClient().onPageFinished(web(), url);
        assertEquals(View.GONE, visibility(R.id.progressbar_loading));
        assertEquals(View.GONE, visibility(R.id.linear_load_retry));
        // After an error-free finish, the page's own title replaces the default "每日任务".
        assertEquals("每日分享", title());
    }

    @Test
    public void aSuccessfulShareIsAwardedOnceADay() throws Exception {
        openShare();
        // Error code 0 is a successful WeChat response.
        wechatAnswers(0);
        // The claim goes over the network, so the test waits for the AwardDialog instead of idling
        // once.
        Wait.until("the award", () -> ShadowDialog.getLatestDialog() instanceof AwardDialog);
        TextView amount = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_award_amount);
        assertEquals("50看点", amount.getText().toString());
        // A successful claim makes the screen call shareSuccess() in the page. The next
        // onPageFinished then pushes the award text in through updateAwardAccount.
        assertEquals("javascript:shareSuccess()", shadowWeb().getLastLoadedUrl());
        assertTrue(prefs.getFlag("user.today.do.task"));
        assertEquals("50", prefs.getString("remain_sum"));
        shadowWeb().getWebViewClient().onPageFinished(web(), "x");
        assertEquals("javascript:updateAwardAccount('50看点')", shadowWeb().getLastLoadedUrl());

        // A second screen opened with result=0 sends a second claim under "221". Still only one
        // dialog is shown and remain_sum stays "50", so a repeat on the same day awards nothing
        // more.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("mfxsydb://dailytasks?result=0")));
        Wait.until("the second claim", () -> StandInServer.shared().received("221").size() == 2);
        // The sleep and idle let the second response reach the main thread before the dialogs are
        // counted.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("50", GiftTaskApi.getInstance(app).getRechargeList().remainSum);
        assertEquals("50", prefs.getString("remain_sum"));
        // Restarting and resuming the second screen must not send a third claim.
        controllers.get(1).pause().stop().restart().resume();
        Thread.sleep(300);
        assertEquals(2, StandInServer.shared().received("221").size());
    }

    @Test
    public void aPageThatFailsShowsTheRetryWhichReloadsIt() {
        openShare();
        String url = shadowWeb().getLastLoadedUrl();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. An error reported before onPageFinished makes
        // that finish show the retry layout and hide the WebView.
        shadowWeb().getWebViewClient().onReceivedError(web(), -2, "no net", url);
        shadowWeb().getWebViewClient().onPageFinished(web(), url);
        assertEquals(View.VISIBLE, visibility(R.id.linear_load_retry));
        assertEquals(View.GONE, visibility(R.id.webivew_daily_tasks));

        // Retry shows the WebView again and reloads the same URL. A later finish without an error
        // hides the retry layout.
        tasks.findViewById(R.id.button_online_error_retry).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.webivew_daily_tasks));
        assertEquals(url, shadowWeb().getLastLoadedUrl());
        shadowWeb().getWebViewClient().onPageFinished(web(), url);
        assertEquals(View.GONE, visibility(R.id.linear_load_retry));
    }

    @Test
    public void backGoesBackInThePageThenToTheMainScreenWhenStartedFromOutside() {
        openShare();
        // With history, back steps back inside the WebView and the screen stays open. Without
        // history, back finishes the screen.
        shadowWeb().setCanGoBack(true);
        tasks.onBackPressed();
        assertEquals(1, shadowWeb().getGoBackInvocations());
        assertFalse(tasks.isFinishing());
        shadowWeb().setCanGoBack(false);
        tasks.onBackPressed();
        assertTrue(tasks.isFinishing());
        // When opened from inside the app, finishing starts nothing.
        assertNull(shadowOf(tasks).getNextStartedActivity());

        // When opened from the view intent, finishing also starts Main2Activity.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("mfxsydb://dailytasks?result=1")));
        tasks.onBackPressed();
        assertTrue(tasks.isFinishing());
        assertEquals(Main2Activity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rulesLongTitlesAreIgnoredAndCancelledOrFailedSharesAwardNothing() throws Exception {
        openShare();
        // A 51-character title leaves "每日任务" in place, while a 50-character title is shown, so 50
        // is the longest title accepted.
        shadowWeb().getWebChromeClient().onReceivedTitle(web(), new String(new char[51]).replace('\0', '长'));
        assertEquals("每日任务", title());
        shadowWeb().getWebChromeClient().onReceivedTitle(web(), new String(new char[50]).replace('\0', '短'));
        assertEquals(50, title().length());

        ShadowLog.clear();
        // -2 is the user-cancel code and -1 the common error code of a WeChat response.
        wechatAnswers(-2);
        wechatAnswers(-1);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The two answers produce exactly two "task complete" lines under the behavior tag. Yet
        // neither sends a claim under "221", sets the daily flag or shows a dialog.
        assertEquals(2, ShadowLog.getLogsForTag("behavior").stream().filter(l -> l.msg.startsWith("task complete")).count());
        assertTrue(StandInServer.shared().received("221").isEmpty());
        assertFalse(prefs.getFlag("user.today.do.task"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
