/*
 * Drives a book's detail page and its full chapter list against the StandInServer, starting from a
 * running main screen. start() builds and sets up an activity and records its controller, and the
 * @After method walks that list to pause, stop and destroy every screen built through start().
 * Tests move between screens by taking the next started intent from the previous activity and
 * building it themselves. They wait on visible texts, toasts or pending intents because the data
 * comes from background requests.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dz.mfxsydb.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.fragment.main.MainShelfFragment;
import com.tormedex.net.BookBatchRequest;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.tormedex.sdk.AkBookStore;
import cn.tormedex.sdk.AkBookStoreListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A book's page and its full chapter list, opened from the main screen with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    private Main2Activity main;

    @Before
    public void startTheApp() throws Exception {
        // External storage is reported as mounted first. The setup then waits for the default
        // books to be added, starts the main screen, and waits until a base_url preference is
        // stored, so each test begins after the update check has written it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceUtil prefs = PreferenceUtil.getInstance(app);
        Wait.until("the default books", () -> prefs.getBoolean("default_books_added", false));
        main = start(Main2Activity.class, null);
        Wait.until("the update check", () -> !prefs.getString("base_url").isEmpty());
    }

    @After
    public void close() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private BookDetailActivity openBook(int sid) throws Exception {
        // The listener overrides nothing. The book store call is expected to start an activity
        // from main, and that intent is then built as a BookDetailActivity.
        AkBookStore.openBookStore(main, sid, new AkBookStoreListener() {
        });
        return start(BookDetailActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static List<String> texts(Activity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }

    private static void waitForText(Activity activity, String text) throws Exception {
        Wait.until(text, () -> texts(activity).contains(text));
    }

    private static CatelogInfo readerChapter(Activity activity) throws Exception {
        // Waits with peek so the intent stays queued, then takes it with get. The intent must
        // target the reader and carry an available chapter under catelog.
        Wait.until("the reader", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tormedex.activity.reader.ReaderActivity", reader.getComponent().getClassName());
        CatelogInfo chapter = (CatelogInfo) reader.getSerializableExtra("catelog");
        assertTrue(chapter.isAvailable());
        return chapter;
    }

    @Test
    public void aBooksPageShowsTheBookItsFirstChaptersAndComments() throws Exception {
        BookDetailActivity detail = openBook(11001);
        waitForText(detail, "TextView#tv_book_detail_name: 雾港守灯人");
        List<String> texts = texts(detail);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("TextView#tv_book_detail_author: 闻溪石",
                "TextView#tv_book_detail_status: 连载", "TextView#textview_chapter_name: 第三章 归航",
                "TextView#textview_look_more: 查看更多目录", "TextView#textview_comment: 少年到底是谁？等更新。",
                "Button#btn_book_detail_add: 已在书架")));
        assertTrue(texts.get(texts.indexOf("TextView#tv_book_detail_status: 连载") + 1).startsWith("TextView#tv_book_detail_intro: 雾港的老灯塔"));
        assertFalse(texts.contains("TextView#textview_comment_person: 灯下黑"));

        ListView comments = (ListView) detail.findViewById(R.id.lv_book_detail_comments);
        // The commenter 灯下黑 is absent until the row at position 3 is clicked. Afterwards the text
        // 查看更多评论 is not on screen either.
        comments.performItemClick(null, 3, 3);
        waitForText(detail, "TextView#textview_comment_person: 灯下黑");
        assertFalse(texts(detail).contains("TextView#textview_look_more: 查看更多评论"));
    }

    @Test
    public void theFullListShowsARangeAndATappedChapterOpensInTheReader() throws Exception {
        // Adds chapters 4 to 55. Each id is the book id plus a two-digit number, so 4 gives
        // 1100104 and 55 gives 1100155. Together with the three chapters the server already holds,
        // that makes the 共55章 total checked below.
        for (int i = 4; i <= 55; i++) {
            StandInServer.shared().addChapter("11001", "11001" + (i < 10 ? "0" : "") + i, "第" + i + "章", "正文" + i);
        }
        BookDetailActivity detail = openBook(11001);
        waitForText(detail, "TextView#textview_look_more: 查看更多目录");
        ((ListView) detail.findViewById(R.id.lv_book_detail_chapters)).performItemClick(null, 5, 5);
        // The click at position 5 on the chapter rows starts the full list with the book id, and
        // the list is then built from that same intent.
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals("11001", open.getStringExtra("bookId"));
        BookDetailChapterActivity list = start(BookDetailChapterActivity.class, open);
        waitForText(list, "TextView#textView_name: 第一章 雾起");
        // Chapters are grouped by fifty, so 55 chapters give the ranges 1-50 and 51-55. That is
        // why the range picker has two rows, with the first, current range marked by its visible
        // icon.
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("TextView#-: 共55章", "TextView#tv_chapter_range: 第1-50章")));

        list.findViewById(R.id.tv_chapter_range).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView ranges = (ListView) list.findViewById(R.id.lv_chapter_select);
        assertEquals(2, ranges.getChildCount());
        assertEquals(View.VISIBLE, ranges.getChildAt(0).findViewById(R.id.chapter_iv).getVisibility());
        ranges.performItemClick(null, 1, 1);
        waitForText(list, "TextView#textView_name: 第53章");
        assertEquals(View.GONE, ranges.getVisibility());
        assertTrue(texts(list).contains("TextView#tv_chapter_range: 第51-55章"));
        assertFalse(texts(list).contains("TextView#textView_name: 第50章"));

        ((ViewGroup) list.findViewById(R.id.rv_chapters)).getChildAt(3).performClick(); // after the header: 51, 52, 53
        // Tapping a chapter finishes the list. The test then hands the list's result intent to the
        // detail page, together with the intent the list was started by, and the detail page
        // starts the reader at chapter 1100153.
        assertTrue(list.isFinishing());
        shadowOf(detail).receiveResult(open, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("1100153", readerChapter(detail).catelogid);
    }

    @Test
    public void readOpensTheFirstOrCurrentChapterAndAddPutsTheBookOnTheShelf() throws Exception {
        BookDetailActivity detail = openBook(11003);
        // Book 11003 starts off the shelf. Reading it opens chapter 1100301 and leaves a database
        // row with isShelf 0.
        waitForText(detail, "Button#btn_book_detail_add: 加入书架");
        detail.findViewById(R.id.btn_book_detail_read).performClick();
        CatelogInfo chapter = readerChapter(detail);
        assertEquals("11003/1100301", chapter.bookid + "/" + chapter.catelogid);
        assertEquals(0, BookDbHelper.queryBook(app, "11003").isShelf);

        detail.findViewById(R.id.btn_book_detail_add).performClick();
        waitForText(detail, "Button#btn_book_detail_add: 已在书架");
        assertFalse(detail.findViewById(R.id.btn_book_detail_add).isEnabled());
        MainShelfFragment shelf = (MainShelfFragment) main.getSupportFragmentManager().findFragmentByTag(MainShelfFragment.TAG);
        // The shelf fragment's adapter is filled in the background. The test waits for more than
        // three books before it looks for 11003, its first chapter, and the last chapter name
        // stored for it.
        Wait.until("the book on the shelf", () -> shelf.getHomeShelfAdapter().getBooks().size() > 3);
        BookInfo added = shelf.getHomeShelfAdapter().getBooks().stream().filter(b -> "11003".equals(b.bookid)).findFirst().get();
        assertEquals("星河夜邮", added.bookname);
        assertEquals("1100301", added.currentCatelogId);
        assertEquals(1, added.isdefautbook);
        assertEquals("第三章 回信", BookDbHelper.queryLastCatelog(app, "11003").catelogname);

        // Moving the stored current chapter to 1100302 makes the next read start there instead of
        // at the first chapter.
        BookInfo at = new BookInfo();
        at.bookid = "11003";
        at.currentCatelogId = "1100302";
        BookDbHelper.updateBook(app, at);
        detail.findViewById(R.id.btn_book_detail_read).performClick();
        assertEquals("1100302", readerChapter(detail).catelogid); // the book's current chapter
    }

    @Test
    public void aBookTheServerDoesNotHoldShowsTheFailureAndNoBook() throws Exception {
        BookDetailActivity detail = openBook(99999);
        Wait.until("the toast", () -> "请求数据失败".equals(ShadowToast.getTextOfLatestToast()));
        List<String> texts = texts(detail);
        // With no book, index 1 of the visible texts is the page title. No detail or comment text
        // views are shown, both buttons are disabled, and no row is saved.
        assertEquals(texts.toString(), "TextView#tv_title: 书籍详情", texts.get(1));
        assertFalse(texts.toString().contains("tv_book_detail") || texts.toString().contains("textview_"));
        assertFalse(detail.findViewById(R.id.btn_book_detail_read).isEnabled());
        assertFalse(detail.findViewById(R.id.btn_book_detail_add).isEnabled());
        assertNull(BookDbHelper.queryBook(app, "99999"));
    }

    @Test
    public void aBatchRequestOpensAHeldBookAndToastsForOthers() throws Exception {
        // An id the server lacks gives the failure toast and starts nothing. An id it holds opens
        // BookDetailActivity with that id as bookId.
        new BookBatchRequest(main, "from_search").executeNew("99998");
        Wait.until("the toast", () -> "请求数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
        new BookBatchRequest(main).executeNew("11002");
        Wait.until("the page", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("11002", page.getStringExtra("bookId"));
    }
}
