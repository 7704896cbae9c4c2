package com.tormedex.fragment.main;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.AppContext;
import com.tormedex.activity.*;
import com.tormedex.activity.person.PersonAccountActivity;
import com.tormedex.activity.person.PersonSetActivity;
import com.tormedex.bean.BookInfo;
import com.tormedex.crop.CropImageActivity;
import com.tormedex.net.TaskUrls;
import com.tormedex.recharge.ui.RechargeListActivity;
import com.tormedex.standin.StandInServer;
import com.tormedex.testutil.Wait;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The personal tab's jobs, from the main screen with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write this singleton to set up a case and read it back to check what the tab stored.
     */
    private final PreferenceUtil prefs = PreferenceUtil.getInstance(app);
    /**
     * Set by open() and torn down after each test by close().
     */
    private ActivityController<Main2Activity> controller;
    private Main2Activity main;

    @Before
    public void firstStart() throws Exception {
        // Storage and SIM state are set before the wait so the startup work that creates the
        // account runs with storage mounted and a ready SIM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        // A non-empty present score is taken here as the sign that the account has been set up, so
        // no test starts before it.
        Wait.until("the account", () -> !prefs.getPresentScore().isEmpty());
    }

    @After
    public void close() {
        // Lifecycle steps run in the same order Android uses when finishing an activity.
        controller.pause().stop().destroy();
    }

    private void open() {
        // The selectTab extra of 3 opens the main screen on the personal tab; setup() runs it
        // through create, start and resume.
        controller = Robolectric.buildActivity(Main2Activity.class, new Intent(app, Main2Activity.class).putExtra("selectTab", 3)).setup();
        main = controller.get();
    }

    /** Clicks the view and returns the intent of the screen it started (within the wait). */
    private Intent click(int id) throws Exception {
        main.findViewById(id).performClick();
        // A one-element array lets the lambda store the intent, because getNextStartedActivity
        // removes it from the queue and cannot be called a second time.
        Intent[] next = new Intent[1];
        Wait.until("a screen", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    private String text(Activity activity, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void logInGivesANewUserAnIdShownOnTheTab() throws Exception {
        // The starting id is kept so the test can later prove that login produced a different, new
        // id.
        String startId = prefs.getUserId();
        // An empty id makes the tab behave as it does for a user who has none yet.
        prefs.setUserId("");
        open();
        // With no id, the account-safety row also leads to login and sets login type 2.
        assertEquals(LoginActivity.class.getName(), click(R.id.row_person_account_safe).getComponent().getClassName());
        assertEquals(2, prefs.getLoginType());
        // The login button sets type 3 and gets a fresh user id before the login screen opens.
        Intent login = click(R.id.btn_person_login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(3, prefs.getLoginType());
        String newId = prefs.getUserId();
        assertFalse(newId.isEmpty() || newId.equals(startId));
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertTrue(text(page, R.id.tv_login_account).contains(newId));
        page.findViewById(R.id.btn_login_onekey).performClick();
        // The one-key login screen finishes itself when login completes.
        Wait.until("logged in", page::isFinishing);
        assertTrue(prefs.isLogin());
        assertEquals(newId, StandInServer.shared().received("242").get(0).optString("userId"));
        // Pausing and resuming makes the tab reload, which shows the id in place of the login
        // button.
        controller.pause().resume();
        Wait.until("the id on the tab", () -> main.findViewById(R.id.tv_person_user_id).isShown()
                && text(main, R.id.tv_person_user_id).contains(newId));
        assertFalse(main.findViewById(R.id.btn_person_login).isShown());
    }

    @Test
    public void accountPageOpensWithAnIdAfterGettingOneOrTellsTheFailure() throws Exception {
        open();
        Intent account = click(R.id.row_person_account);
        PersonAccountActivity page = Robolectric.buildActivity(PersonAccountActivity.class, account).setup().get();
        // A new account is expected to show the user's id and a zero balance of "0 看点".
        Wait.until("id and balance", () -> text(page, R.id.tv_account_user_id).contains(prefs.getUserId())
                && text(page, R.id.tv_account_balance).contains("0 看点"));
        // With the id cleared, the account row still opens its page, after first getting a new id.
        prefs.setUserId("");
        assertEquals(PersonAccountActivity.class.getName(), click(R.id.row_person_account).getComponent().getClassName());
        assertFalse(prefs.getUserId().isEmpty());
        prefs.setUserId("");
        TaskUrls.setAvailableIp(app, StandInServer.shared().url() + "/nowhere");
        try {
            main.findViewById(R.id.row_person_account).performClick();
            Wait.until("the failure", () -> app.getString(R.string.str_register_fail).equals(ShadowToast.getTextOfLatestToast()));
            // On failure no screen is started, so the queue of started activities stays empty.
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            TaskUrls.setAvailableIp(app, StandInServer.shared().url());
        }
    }

    @Test
    public void accountSafetyListsTheAccountsOfALoggedInUser() throws Exception {
        // The login flag is written directly, so the test needs no login flow.
        prefs.setBoolean("is_login", true);
        StandInServer.shared().bindAccount(prefs.getUserId(), "qq", "Q77");
        open();
        Intent safe = click(R.id.row_person_account_safe);
        ListView list = (ListView) Robolectric.buildActivity(AcountSafeActivity.class, safe).setup().get().findViewById(R.id.lv_account_safe);
        // The account-safety list is expected to hold three account kinds.
        Wait.until("the accounts", () -> list.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            // Visibility 0 is View.VISIBLE, so only the QQ row shows its bound button and each
            // other row shows its bind button.
            boolean qq = "QQ账号".equals(((TextView) row.findViewById(R.id.textview_title)).getText().toString());
            assertEquals(qq, row.findViewById(R.id.button_binded).getVisibility() == 0);
            assertEquals(!qq, row.findViewById(R.id.button_bind_social_acount).getVisibility() == 0);
        }
    }

    @Test
    public void settingsSwitchABooksReminderOffAndOn() throws Exception {
        open();
        Intent set = click(R.id.row_person_settings);
        PersonSetActivity page = Robolectric.buildActivity(PersonSetActivity.class, set).setup().get();
        ViewGroup reminds = (ViewGroup) page.findViewById(R.id.ll_person_set_remind);
        // The reminder list has to hold one row per shelf book, and at least one, before the first
        // row can be used.
        Wait.until("the books", () -> reminds.getChildCount() == BookDbHelper.getShelfBooks(app).size() && reminds.getChildCount() > 0);
        BookInfo book = BookDbHelper.getShelfBooks(app).get(0);
        ((ViewGroup) reminds.getChildAt(0)).getChildAt(2).performClick();
        // A payRemind value of 2 is what the test treats as the reminder being on.
        Wait.until("reminder on", () -> BookDbHelper.queryBook(app, book.bookid).payRemind == 2);
        // A second settings page built from the same intent reads the stored state again, and the
        // test expects one row in its auto-order list.
        PersonSetActivity again = Robolectric.buildActivity(PersonSetActivity.class, set).setup().get();
        ViewGroup autoOrders = (ViewGroup) again.findViewById(R.id.ll_person_set_auto_order);
        Wait.until("the auto-order row", () -> autoOrders.getChildCount() == 1);
        autoOrders.findViewById(R.id.simpleListCheck_auto_order).performClick();
        // Clicking that row is expected to set both payRemind and confirmStatus to 1.
        Wait.until("reminder off", () -> BookDbHelper.queryBook(app, book.bookid).payRemind == 1
                && BookDbHelper.queryBook(app, book.bookid).confirmStatus == 1);
    }

    @Test
    public void helpServiceAndLevelPages() throws Exception {
        open();
        Intent help = click(R.id.row_person_help);
        H5WebActivity page = Robolectric.buildActivity(H5WebActivity.class, help).setup().get();
        // The help page loads the help address into its web view and shows the title 新手帮助.
        assertEquals(TaskUrls.getHelpUrl(), shadowOf((WebView) page.findViewById(R.id.wv_center)).getLastLoadedUrl());
        assertEquals("新手帮助", text(page, R.id.tv_center_title));
        // The service row opens a dialog instead of a screen, so click() is not used here.
        main.findViewById(R.id.row_person_service).performClick();
        assertEquals("客服电话：4001234567", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent level = click(R.id.row_person_level);
        assertEquals(CenterDetailActivity.class.getName(), level.getComponent().getClassName());
        // The level row hands the level address to CenterDetailActivity through the "url" extra.
        assertEquals(TaskUrls.getLevelUrl(), level.getStringExtra("url"));
    }

    @Test
    public void aPickedImageIsScaledCroppedAndShown() throws Exception {
        // A 600 by 1000 image is written to the cache so the pick result can point at a real file.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open();
        main.findViewById(R.id.iv_person_avatar).performClick();
        // The avatar click opens a chooser dialog, and its album button starts an ACTION_PICK
        // intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_avatar_album).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        MainPersonalFragment tab = (MainPersonalFragment) main.getSupportFragmentManager().findFragmentByTag("MainPersonalFragment");
        // Request code 160 with RESULT_CANCELED must start nothing, even though data is present.
        tab.onActivityResult(160, Activity.RESULT_CANCELED, new Intent().setData(Uri.fromFile(picked)));
        assertNull(shadowOf(main).getNextStartedActivity());
        // A content uri with an unknown authority cannot be read, so setting the avatar fails with
        // a toast.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.nowhere.album/1")));
        assertEquals("设置头像失败!", ShadowToast.getTextOfLatestToast());
        // The Album provider is registered under the authority "album" so the uris below resolve
        // to it.
        Robolectric.setupContentProvider(Album.class, "album");
        for (String column : new String[]{"_id", "_data"}) {
            // Resetting the toast makes each pass check its own failure and not one left from
            // before.
            ShadowToast.reset();
            // The last path segment becomes the cursor's only column; because the cursor has no
            // rows, both _id and _data fail.
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/" + column)));
            assertEquals("设置头像失败!", ShadowToast.getTextOfLatestToast());
        }
        // A file uri is read directly, so the crop screen starts with the image save path as its
        // "from" extra.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(AppContext.IMAGE_FILE_SAVE_PATH, crop.getStringExtra("from"));
        CropImageActivity cropPage = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropPage.findViewById(R.id.btn_crop_done).performClick();
        // The crop screen's own result code and intent are handed back to the main screen.
        shadowOf(main).receiveResult(crop, shadowOf(cropPage).getResultCode(), shadowOf(cropPage).getResultIntent());
        // Running the main looper's queued work lets the cropped image reach the avatar view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.iv_person_avatar)).getDrawable()).getBitmap();
        // The 600 by 1000 pick ends up shown as a 480 by 480 bitmap.
        assertEquals(480, shown.getWidth());
        assertEquals(480, shown.getHeight());
    }

    /** An album answering with no rows and one column, named by the uri's last segment. */
    public static class Album extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return new MatrixCursor(new String[]{uri.getLastPathSegment()}); }
        /**
         * The remaining operations return null or 0; only query is used by the test.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void rechargeRowsOpenPayScreensAndTheBalanceFollowsARecharge() throws Exception {
        open();
        Intent recharge = click(R.id.row_person_recharge);
        assertEquals(RechargeListActivity.class.getName(), recharge.getComponent().getClassName());
        // The recharge screen is told which screen opened it through the "operatefrom" extra.
        assertEquals("MainPersonalFragment", recharge.getStringExtra("operatefrom"));
        assertEquals(RechargeRecordActivity.class.getName(), click(R.id.row_person_recharge_record).getComponent().getClassName());
        String userId = prefs.getUserId();
        // The tab must first load the user's info, with a balance of "0", so the later change can
        // be seen.
        Wait.until("the user's info", () -> prefs.getRemainSum().equals("0"));
        HashMap<String, String> partial = new HashMap<>();
        partial.put("remain_sum", "5");
        partial.put("user_id", "someoneElse");
        // The listener is static, so the test can call it directly; a failure carrying a balance
        // and another user id must change neither stored value.
        RechargeListActivity.listener.onFail(partial);
        assertEquals("0", prefs.getRemainSum());
        assertEquals(userId, prefs.getUserId());
        HashMap<String, String> paid = new HashMap<>();
        paid.put("remain_sum", "1200");
        paid.put("price_unit", "看点");
        // A success carrying 1200 and the unit 看点 must redraw the balance row as "余额：1200 看点".
        RechargeListActivity.listener.onSuccess(1, paid);
        Wait.until("the new balance", () -> text(main, R.id.tv_person_balance).equals("余额：1200 看点"));
    }
}
