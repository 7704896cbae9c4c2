/*
 * Tests the cloud shelf screen against the StandInServer. Before each test, two reading records
 * are uploaded, 11001 then 11002, and syncing is turned on. Helpers open the screen and wait until
 * its progress bar is gone, toggle the shadowed network, read book names from the list's visible
 * texts after idling the main looper, and drive a long press through its confirm dialog.
 * CloudBookShelfActivity.totalNum is static; the setup sets it to 20 before tests that lower it,
 * so each test starts from the same value.
 */
package com.tormedex.activity;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.dz.mfxsydb.R;
import com.iss.view.pulltorefresh.PullRefreshListView;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.CloudShelfReadingRecordBookInfoBean;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.standin.StandInServer;
import com.tormedex.testutil.Screens;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud shelf's jobs, with the server stand-in, after the user has read two books. */
@RunWith(RobolectricTestRunner.class)
public class CloudBookShelfTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceUtil prefs = PreferenceUtil.getInstance(app);
    private ActivityController<CloudBookShelfActivity> controller;
    private CloudBookShelfActivity shelf;
    private android.net.NetworkInfo network;

    @Before
    public void readTwoBooks() throws Exception {
        // With a value of 1, the first page shows one of the two records and the footer loads the
        // second, so the field acts as the page size in these tests.
        CloudBookShelfActivity.totalNum = 20;
        // Uploads need the account, so the setup waits for a user id first. read() then asserts
        // status 0 for each upload.
        Wait.until("the account", () -> !prefs.getUserId().isEmpty());
        read("11001", "1100102");
        read("11002", "1100203");
        prefs.setBoolean("sync_enabled", true);
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** What the reader's auto-bookmark upload sends. */
    private void read(String bookId, String chapterId) throws Exception {
        assertEquals("0", GiftTaskApi.getInstance(app).operateCloudShelfBook("1", bookId, chapterId).getStatus());
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(CloudBookShelfActivity.class).setup();
        shelf = controller.get();
        Wait.until("the records", () -> !visible(R.id.relative_progressBar));
    }

    private void online(boolean on) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        if (network == null) {
            // The first call keeps the active network so that turning back on can restore it.
            // Turning off leaves no active network at all.
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    private boolean visible(int id) {
        // The view counts as visible only if it and every ancestor are VISIBLE. An id not found in
        // the layout leaves the loop unrun and returns true.
        View v = shelf.findViewById(id);
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    private PullRefreshListView list() {
        return (PullRefreshListView) shelf.findViewById(R.id.pullrefresh_my_book);
    }

    private List<String> names() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<String>();
        for (String line : Screens.visibleTexts(list())) {
            if (line.startsWith("TextView#tv_cloud_shelf_bookname: ")) {
                names.add(line.substring(line.indexOf(": ") + 2));
            }
        }
        return names;
    }

    private View footer() {
        ListView l = list();
        // The last adapter position is taken as the load-more footer and fetched from the adapter
        // itself, so its visibility can be read and it can be clicked.
        return l.getAdapter().getView(l.getCount() - 1, null, l);
    }

    private void longPressAndConfirm(int position) {
        // Calls the long-click listener directly with the row's view, then clicks confirm in the
        // latest dialog.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(position), position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_book_operate_confirm).performClick();
    }

    @Test
    public void syncOnlineShowsTheRecordsNewestFirstRefreshesAndLoadsPages() throws Exception {
        CloudBookShelfActivity.totalNum = 1;
        ActivityController<Main2Activity> main = Robolectric.buildActivity(Main2Activity.class,
                new Intent(app, Main2Activity.class).putExtra("selectTab", 3)).setup();
        main.get().findViewById(R.id.row_person_cloud_shelf).performClick();
        assertEquals(CloudBookShelfActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.pause().stop().destroy();
        open();
        // Records come newest first. 11002, uploaded second, comes before 11001, so page 1 at one
        // record per page holds only 青石巷猫事.
        assertEquals("[青石巷猫事]", names().toString());
        assertTrue(Screens.visibleTexts(list()).contains("TextView#tv_cloud_shelf_chapter: 第三章 纸条"));
        assertTrue(footer().getVisibility() == View.VISIBLE);

        footer().performClick();
        Wait.until("page 2", () -> names().size() == 2);
        assertEquals("[青石巷猫事, 雾港守灯人]", names().toString());
        assertEquals(View.GONE, footer().getVisibility());
        // The second request of kind 213 is the page-2 load. After it, the footer hides because
        // both records are shown.
        assertEquals("2", StandInServer.shared().received("213").get(1).getString("page"));

        // A third upload and a refresh bring page 1 back with only the new newest record, and the
        // footer shows again.
        read("11003", "1100301");
        shelf.onRefresh();
        Wait.until("page 1 again", () -> names().equals(java.util.Arrays.asList("星河夜邮")));
        assertEquals(View.VISIBLE, footer().getVisibility());

        list().performItemClick(list().getChildAt(0), 0, 0);
        Wait.until("the book's page", () -> shadowOf(shelf).peekNextStartedActivity() != null);
        assertEquals("11003", shadowOf(shelf).getNextStartedActivity().getStringExtra("bookId"));
    }

    @Test
    public void syncOfflineShowsTheCacheOrTheNoNetViewWhoseRetryReloads() throws Exception {
        online(false);
        open();
        Wait.until("the no-net view", () -> visible(R.id.defaultview_nonet));
        assertEquals(app.getString(R.string.cloud_bookshelf_update_fail), ShadowToast.getTextOfLatestToast());

        online(true);
        shelf.findViewById(R.id.defaultview_nonet).findViewById(R.id.default_view_oper).performClick();
        Wait.until("the records", () -> names().size() == 2);
        assertFalse(visible(R.id.defaultview_nonet));
        controller.pause().stop().destroy();

        online(false);
        // This upload succeeds while the shadowed network is off. Even so, the reopened screen
        // shows the two records it held before rather than the server's three.
        read("11003", "1100301");
        open();
        Wait.until("the cached records", () -> names().size() == 2);
        assertEquals("[青石巷猫事, 雾港守灯人]", names().toString());
        assertFalse(visible(R.id.defaultview_nonet));
    }

    @Test
    public void syncOffShowsTheLocalShelfWithTheCurrentChapters() throws Exception {
        prefs.setBoolean("sync_enabled", false);
        BookInfo book = new BookInfo();
        book.bookid = "11004";
        book.bookname = "竹溪听雨录";
        book.author = "白砚秋";
        book.currentCatelogId = "1100402";
        BookDbHelper.addBook(app, book);
        CatelogInfo chapter = new CatelogInfo("11004", "1100402");
        chapter.catelogname = "第二章 夜话";
        BookDbHelper.addCatelog(app, chapter);
        open();
        Wait.until("the local shelf", () -> names().contains("竹溪听雨录"));
        // With sync off, the list matches every book in the database, and the chapter line comes
        // from the catelog row for the book's current chapter. Paging and pull-to-refresh are off.
        assertEquals(BookDbHelper.queryAllBooks(app).size(), names().size());
        assertTrue(Screens.visibleTexts(list()).contains("TextView#tv_cloud_shelf_chapter: 第二章 夜话"));
        assertEquals(View.GONE, footer().getVisibility());
        assertFalse(shelf.findViewById(R.id.swipe_refresh).isEnabled());
    }

    @Test
    public void aConfirmedLongPressRemovesTheRecordFromTheServerOrTheDatabase() throws Exception {
        open();
        online(false);
        // Offline, the confirm only shows a toast and both records stay. Online, it removes the
        // first row at once, and afterwards the server's record list shrinks to one.
        longPressAndConfirm(0);
        assertEquals(app.getString(R.string.operate_fail_chekc_net_state), ShadowToast.getTextOfLatestToast());
        assertEquals(2, names().size());

        online(true);
        longPressAndConfirm(0);
        assertEquals("[雾港守灯人]", names().toString());
        Wait.until("the server drops it", () -> GiftTaskApi.getInstance(app).getCloudShelfRecords("1", "20").getList().size() == 1);
        controller.pause().stop().destroy();

        prefs.setBoolean("sync_enabled", false);
        // With sync off, the first row is taken to be the first book the database lists, so
        // confirming it removes that book's row from the database.
        String first = BookDbHelper.queryAllBooks(app).get(0).bookid;
        open();
        Wait.until("the local shelf", () -> !names().isEmpty());
        longPressAndConfirm(0);
        Wait.until("the database drops it", () -> BookDbHelper.queryBook(app, first) == null);
        assertFalse(names().contains(first));
    }

    @Test
    public void noRecordsShowTheEmptyViewWhoseButtonOpensTheStore() throws Exception {
        // Type 2 with an empty chapter removes both records, leaving the server with none.
        GiftTaskApi.getInstance(app).operateCloudShelfBook("2", "11001", "");
        GiftTaskApi.getInstance(app).operateCloudShelfBook("2", "11002", "");
        open();
        Wait.until("the empty view", () -> visible(R.id.defaultview_self_empty));
        // A record uploaded while the screen is stopped shows up after restart and resume.
        // Removing it again brings the empty view back the same way, so the screen reloads each
        // time it comes back.
        controller.pause().stop();
        read("11001", "1100101");
        controller.restart().resume();
        Wait.until("the record", () -> visible(R.id.ll_my_book_listview) && names().equals(Arrays.asList("雾港守灯人")));
        assertFalse(visible(R.id.defaultview_self_empty));
        GiftTaskApi.getInstance(app).operateCloudShelfBook("2", "11001", "");
        controller.pause().stop().restart().resume();
        Wait.until("the empty view again", () -> visible(R.id.defaultview_self_empty));
        // The empty view's button opens the main screen on tab 1 and finishes the shelf.
        shelf.findViewById(R.id.defaultview_self_empty).findViewById(R.id.default_view_oper).performClick();
        Intent store = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), store.getComponent().getClassName());
        assertEquals(1, store.getIntExtra("selectTab", 0));
        assertTrue(shelf.isFinishing());
    }

    /** Whether a request has reached the stand-in and waits for its lock. */
    private static boolean answerWaiting() {
        // Scans every live thread's stack. Any BLOCKED thread with a frame named answer anywhere
        // in its stack counts.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                if (t.getKey().getState() == Thread.State.BLOCKED && frame.getMethodName().equals("answer")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theLastPageTurnsLoadMoreOffAndACancelledLoadLeavesTheList() throws Exception {
        CloudBookShelfActivity.totalNum = 1;
        open();
        View footer = footer();
        StandInServer server = StandInServer.shared();
        // Holding the server's monitor keeps the page-2 request from being answered. The loop
        // waits up to 10 seconds for a thread to block in answer, and the screen is destroyed
        // before the lock is released.
        synchronized (server) {
            footer.performClick();
            for (long end = System.currentTimeMillis() + 10000; !answerWaiting() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            controller.pause().stop().destroy();
        }
        Wait.until("the answer", () -> server.received("213").size() == 2);
        // After the answer arrives, the short sleep and the idle let its callback reach the
        // destroyed screen. controller is cleared so @After does not destroy it twice, and the
        // list still holds one name.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller = null;
        assertEquals(1, names().size());

        // With a page size of 2, both records fit on page 1, so load more turns off and the footer
        // is gone.
        CloudBookShelfActivity.totalNum = 2;
        open();
        assertEquals(2, names().size());
        assertEquals(View.GONE, footer().getVisibility());
    }
}
