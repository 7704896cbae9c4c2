package com.tormedex.fragment.main;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dz.mfxsydb.R;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.Main2Activity;
import com.tormedex.activity.reader.ReaderActivity;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.standin.StandInServer;
import com.tormedex.testutil.Screens;
import com.tormedex.testutil.Wait;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.DateUtil;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shelf tab's jobs, from the main screen with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceUtil prefs = PreferenceUtil.getInstance(app);
    private ActivityController<Main2Activity> controller;
    private Main2Activity main;
    /**
     * The shelf fragment is looked up by its tag in open().
     */
    private MainShelfFragment shelf;

    @Before
    public void firstStart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test starts only after the default books are added and the account is ready.
        Wait.until("the default books", () -> prefs.getBoolean("default_books_added", false)
                && !prefs.getPresentScore().isEmpty());
    }

    @After
    public void close() {
        // The controller is still null when a test fails before open() runs.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(Main2Activity.class).setup();
        main = controller.get();
        shelf = (MainShelfFragment) main.getSupportFragmentManager().findFragmentByTag(MainShelfFragment.TAG);
        // A stored base_url together with a bound service is taken here as the sign that the
        // update check has run.
        Wait.until("the update check", () -> !prefs.getString("base_url").isEmpty() && main.mService != null);
        Wait.until("the shelf reloaded after its update check",
                () -> shelf.getHomeShelfAdapter().changeCount >= 2 && shelf.getHomeShelfAdapter().getBooks().size() > 1);
    }

    private List<String> texts() {
        // Entries take the form "Type#id: text", which is how the assertions below match them.
        return Screens.visibleTexts(main.getWindow().getDecorView());
    }

    /**
     * A book with no read time is stored as unread; any time marks it read, and the author is "作者"
     * followed by the id.
     */
    private static BookInfo book(String id, String name, int marketStatus, String time) {
        BookInfo book = new BookInfo();
        book.bookid = id;
        book.bookname = name;
        book.author = "作者" + id;
        book.marketStatus = marketStatus;
        book.time = time;
        book.hasRead = time == null ? 0 : 1;
        return book;
    }

    @Test
    public void showsTheShelfInTheStoredOrderWithBadgesInGridAndListMode() throws Exception {
        BookInfo free = book("11003", "星河夜邮", 5, "2000");
        free.currentCatelogId = "1100301";
        BookDbHelper.addBook(app, free);
        // A catalog row for the book's current chapter lets list mode show the chapter name as its
        // progress.
        BookDbHelper.getDatabase(app).execSQL("INSERT INTO catelogs (bookid, catelogid, catelogname, seq)"
                + " VALUES ('11003', '1100301', '第一章 星夜来信', 0)");
        BookDbHelper.addBook(app, book("11004", "竹溪听雨录", 2, "1000"));
        // Under sort setting "2", the book with time 2000 comes before the one with 1000.
        prefs.putString("books_sort", "2");
        open();
        List<BookInfo> books = shelf.getHomeShelfAdapter().getBooks();
        assertEquals("11003", books.get(0).bookid);
        assertEquals("11004", books.get(1).bookid);
        // Five entries here are the two added books, the two default books and the add button at
        // the end.
        assertEquals(5, books.size());
        assertTrue(books.get(4).isAddButton());
        List<String> grid = texts();
        assertTrue(grid.toString(), grid.contains("TextView#tv_shelf_bookitem_bookstatus: 限免")
                && grid.contains("TextView#tv_shelf_bookitem_bookstatus: 下架")
                && grid.contains("TextView#tv_shelf_bookitem_bookname: 雾港守灯人"));

        // The mode button switches the grid to list mode, where author rows appear.
        main.findViewById(R.id.tv_shelf_mode).performClick();
        Wait.until("the list", () -> texts().contains("TextView#tv_shelf_bookitem_author: 作者11003"));
        List<String> list = texts();
        assertTrue(list.toString(), list.contains("TextView#tv_shelf_bookitem_read_progress: 进度：第一章 星夜来信"));
        // Book 11004 has no current chapter, so its progress reads 未知.
        assertTrue(list.contains("TextView#tv_shelf_bookitem_read_progress: 进度：未知"));
        assertTrue(list.contains("TextView#tv_shelf_bookitem_readtime: " + DateUtil.formatTime("2000")));
    }

    @Test
    public void theUpdateCheckMarksBooksWithNewChaptersAndKeepsTheAddresses() throws Exception {
        open();
        List<BookInfo> books = shelf.getHomeShelfAdapter().getBooks();
        int at = 0;
        // The loop finds the position of book 11001, because its place on the shelf depends on the
        // stored order.
        while (!"11001".equals(books.get(at).bookid)) {
            at++;
        }
        cell(at).performClick();
        // peekNextStartedActivity leaves the intent in the queue so it can be taken on the next
        // line.
        Wait.until("the reader", () -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<ReaderActivity> reader =
                Robolectric.buildActivity(ReaderActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Wait.until("the page", () -> reader.get().getReaderView().isOpened());
        // The new chapter is added while the book is open, so the next check sees that it has an
        // update.
        StandInServer.shared().addChapter("11001", "1100104", "第四章 新的航线", "船又出发了。");
        reader.pause().stop().destroy();
        // Requests recorded under "231" before resuming are counted, so get(checks) is the first
        // check made after the resume.
        int checks = StandInServer.shared().received("231").size();
        // Resuming the main screen runs the update check again.
        controller.pause().resume();
        Wait.until("the badge", () -> texts().contains("TextView#tv_shelf_bookitem_bookstatus: 更新"));
        // The book with the new chapter is marked 2, while the other default book stays at 1.
        assertEquals(2, BookDbHelper.queryBook(app, "11001").isUpdate);
        assertEquals(1, BookDbHelper.queryBook(app, "11002").isUpdate);
        // The check sends each book id with its last known chapter, here 1100103, ending in a
        // comma.
        assertTrue(StandInServer.shared().received("231").get(checks).getString("bookIds").contains("11001-def:1100103,"));
        assertEquals("《雾港守灯人》有更新", ShadowToast.getTextOfLatestToast());
        String server = StandInServer.shared().url();
        assertEquals(server + "/page/classify.html", prefs.getString("url_classifyurl"));
        assertEquals(server + "/book", prefs.getString("base_url"));
        // Two notifications are expected after the check.
        assertEquals(2, shadowOf(main.getSystemService(android.app.NotificationManager.class)).size());
    }

    @Test
    public void staleUpdateFlagsAreResetWhenTheShelfOpens() throws Exception {
        BookInfo refreshing = new BookInfo();
        refreshing.bookid = "11002";
        // An isUpdate value of 3 left over in the database has to be set back to 1 once the shelf
        // opens.
        refreshing.isUpdate = 3;
        BookDbHelper.updateBook(app, refreshing);
        open();
        Wait.until("the reset", () -> BookDbHelper.queryBook(app, "11002").isUpdate == 1);
    }

    @Test
    public void manageModeDeletesTheCheckedBooksWithTheirPreferencesAndFiles() throws Exception {
        // The book's chapter files live under .ishugui/books/11001 on external storage and should
        // be removed by the delete.
        File files = new File(Environment.getExternalStorageDirectory(), ".ishugui/books/11001");
        files.mkdirs();
        Files.write(new File(files, "1100101.txt").toPath(), "text".getBytes("UTF-8"));
        prefs.putString(PreferenceUtil.BOOK_STATE + "11001", "5");
        open();
        View firstCell = cell(0);
        // A long press opens manage mode with the pressed book already checked.
        firstCell.performLongClick();
        // Running the main looper applies the view changes queued by the long press.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shelf.isOpenManager());
        assertTrue(texts().contains("TextView#tv_shelf_checked_count: 已选1本"));
        // Select all checks both default books, so the count reads 2.
        main.findViewById(R.id.btn_shelf_select_all).performClick();
        assertTrue(texts().contains("TextView#tv_shelf_checked_count: 已选2本"));
        main.findViewById(R.id.btn_shelf_delete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The delete has to remove the books, their catalog, their files and their reading-state
        // preference, then close manage mode.
        assertTrue(BookDbHelper.queryAllBooks(app).isEmpty());
        assertNull(BookDbHelper.findBookCatelog(app, "11001"));
        assertFalse(files.exists());
        assertEquals("", prefs.getString(PreferenceUtil.BOOK_STATE + "11001"));
        assertEquals("删除书籍成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(shelf.isOpenManager());
    }

    @Test
    public void theSignRowNeedsAUserIdAndOpensTheSignPage() throws Exception {
        open();
        main.findViewById(R.id.btn_shelf_sign).performClick();
        Intent sign = shadowOf(main).getNextStartedActivity();
        assertEquals(CenterDetailActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(StandInServer.shared().url() + "/page/sign.html", sign.getStringExtra("url"));
        assertEquals("签到", sign.getStringExtra("notiTitle"));

        // Without a user id, the sign button shows a login prompt and starts nothing.
        prefs.setUserId("");
        main.findViewById(R.id.btn_shelf_sign).performClick();
        assertEquals("您还没登录，请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Saving today's date as yyyyMMdd marks the user as signed today, and the reload then
        // hides the sign button.
        prefs.putString("user.today.sign", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
        shelf.setDataAndNotifyForAdapter(BookDbHelper.queryAllBooks(app), true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(texts().contains("Button#btn_shelf_sign: 签到"));
    }

    @Test
    public void tappingABookLoadsItsChapterAndOpensTheReader() throws Exception {
        open();
        cell(0).performClick();
        Wait.until("the reader", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tormedex.activity.reader.ReaderActivity", reader.getComponent().getClassName());
        // The reader gets the chapter to open as the serializable "catelog" extra.
        CatelogInfo chapter = (CatelogInfo) reader.getSerializableExtra("catelog");
        String opened = shelf.getHomeShelfAdapter().getBooks().get(0).bookid;
        assertEquals(opened, chapter.bookid);
        // An isdownload value of "0" comes with a chapter file on disk holding more than 20
        // characters.
        assertEquals("0", chapter.isdownload);
        assertTrue(new String(Files.readAllBytes(new File(chapter.path).toPath()), "UTF-8").length() > 20);
    }

    @Test
    public void aChapterTheServerDoesNotHaveShowsTheLoadFailure() throws Exception {
        open();
        BookInfo first = shelf.getHomeShelfAdapter().getBooks().get(0);
        android.database.sqlite.SQLiteDatabase db = BookDbHelper.getDatabase(app);
        db.execSQL("INSERT INTO catelogs (bookid, catelogid, catelogname, seq) VALUES (?, '9999999', '失踪的一章', 99)",
                new Object[]{first.bookid});
        // Setting the current chapter on the adapter's own object makes the tap request that
        // chapter.
        first.currentCatelogId = "9999999";
        cell(0).performClick();
        // The wait skips the progress dialog shown during loading and stops at the failure dialog.
        Wait.until("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("章节加载失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failure the chapter row is marked isdownload "1", and no reader is started.
        assertEquals("1", BookDbHelper.findCatelog(app, first.bookid, "9999999").isdownload);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The clickable row of a grid cell (row 0 of the list is the sign row). */
    private View cell(int index) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_shelf);
        // Each row holds three cells after the sign row at child 0; index 4 gives child 1 + 4/3 =
        // 2 and cell 4 % 3 = 1, which is book2.
        ViewGroup row = (ViewGroup) list.getChildAt(1 + index / 3);
        int[] cells = {R.id.layout_grid_bookitem_book1, R.id.layout_grid_bookitem_book2, R.id.layout_grid_bookitem_book3};
        // The tappable view is the book's main layout inside the chosen cell.
        return row.findViewById(cells[index % 3]).findViewById(R.id.rl_main_shelf_book);
    }
}
