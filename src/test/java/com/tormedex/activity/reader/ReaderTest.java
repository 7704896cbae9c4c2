/*
 * Drives ReaderActivity from Main2Activity's shelf with native graphics, so text is really laid
 * out. Results are read through the reader view's current page text and the bookmark's currentPos.
 * openMain() waits for the service, base_url and shelf data, then keeps the first book. tapBook()
 * follows that book's click to the reader intent. onDisk() rewrites the book's current chapter
 * file and catalog row so a test controls the text. The static helpers longText, page, pos and tap
 * are also used by ReaderEngineTest. Controllers are kept in start order and ended in reverse.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dz.mfxsydb.R;
import com.tormedex.activity.Main2Activity;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.fragment.main.MainShelfFragment;
import com.tormedex.reader.view.AkReaderView;
import com.tormedex.testutil.Wait;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.PreferenceUtil;
import com.tormedex.standin.StandInServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader's jobs, from the shelf of the main screen with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceUtil prefs = PreferenceUtil.getInstance(app);
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    private Main2Activity main;
    private BookInfo book;

    @Before
    public void firstStart() throws Exception {
        // Chapter and book files need storage that reports mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Wait.until("the default books", () -> prefs.getBoolean("default_books_added", false));
    }

    @After
    public void close() {
        // Reverse order ends a reader before the Main2Activity that started it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
    }

    private void openMain() throws Exception {
        ActivityController<Main2Activity> c = Robolectric.buildActivity(Main2Activity.class).setup();
        controllers.add(c);
        main = c.get();
        MainShelfFragment shelf = (MainShelfFragment) main.getSupportFragmentManager().findFragmentByTag(MainShelfFragment.TAG);
        // Waits for the chapter service, a non-empty base_url, at least two adapter changes and
        // more than one book, so book 0 comes from a refreshed shelf.
        Wait.until("the shelf", () -> main.mService != null && !prefs.getString("base_url").isEmpty()
                && shelf.getHomeShelfAdapter().changeCount >= 2
                && shelf.getHomeShelfAdapter().getBooks().size() > 1);
        // The first book of the shelf, the one tapBook() clicks and onDisk() rewrites.
        book = shelf.getHomeShelfAdapter().getBooks().get(0);
    }

    /** Taps the first book of the shelf and follows it into the reader. */
    private ReaderActivity tapBook() throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_shelf);
        // Child 0 of the shelf list is the sign row, so the first cell of child 1 is book 0.
        list.getChildAt(1).findViewById(R.id.layout_grid_bookitem_book1).findViewById(R.id.rl_main_shelf_book).performClick();
        Wait.until("the reader started", () -> shadowOf(main).peekNextStartedActivity() != null);
        return start(shadowOf(main).getNextStartedActivity());
    }

    private ReaderActivity start(Intent intent) throws Exception {
        ActivityController<ReaderActivity> c = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        controllers.add(c);
        ReaderActivity reader = c.get();
        // Pages are read only once isOpened() reports that the reader has a laid-out page.
        Wait.until("the page", () -> reader.getReaderView().isOpened());
        return reader;
    }

    /** The first chapter of the first book, on disk with this text. */
    private CatelogInfo onDisk(String text) throws Exception {
        // Finds the chapter row by the book's currentCatelogId. It then writes the text to
        // <bookid>.txt in the files dir and stores the new path with isdownload "0", so the reader
        // opens this file instead of loading the chapter.
        CatelogInfo chapter = BookDbHelper.findCatelog(app, book.bookid, book.currentCatelogId);
        File file = new File(app.getFilesDir(), book.bookid + ".txt");
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        chapter.path = file.getAbsolutePath();
        chapter.isdownload = "0";
        BookDbHelper.updateCatelog(app, chapter);
        return chapter;
    }

    static String longText() {
        StringBuilder text = new StringBuilder();
        // Forty lines, each starting with "第N段". The test that asserts more than three page starts
        // relies on this being several pages long.
        for (int i = 1; i <= 40; i++) {
            text.append("第").append(i).append("段：潮水退去以后，老周沿着礁石一路走到灯塔下，数着台阶上的青苔。\n");
        }
        // trim() drops the last newline, so the text ends on a character that concatenated pages
        // must match exactly.
        return text.toString().trim();
    }

    static String page(ReaderActivity reader) {
        return reader.getReaderView().getCurrentPageText();
    }

    static long pos(ReaderActivity reader) {
        // currentPos is the byte offset of the page start in the chapter file. The seek tests
        // compare it with encoded byte counts.
        return reader.getReaderView().getPageView().getBookmark().currentPos;
    }

    static void touch(View v, long downTime, long time, int action, float x, float y) {
        // Builds an event with metaState 0 and recycles it after dispatch, since obtain() takes
        // events from a pool.
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Sends a down and an up 50 ms apart at xShare of the width and half the height. The tests use
     * 0.9 to turn forward, 0.1 to turn back and 0.5 to open the menu.
     */
    static void tap(ReaderActivity reader, float xShare) {
        AkReaderView v = reader.getReaderView();
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, v.getWidth() * xShare, v.getHeight() / 2f);
        touch(v, t, t + 50, MotionEvent.ACTION_UP, v.getWidth() * xShare, v.getHeight() / 2f);
        // Idles the main looper so the page turn has finished before the caller reads the page.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aChapterNotOnDiskIsLoadedAndItsFirstPageShown() throws Exception {
        openMain();
        ReaderActivity reader = tapBook();
        CatelogInfo chapter = reader.getCatelog();
        assertEquals(book.bookid, chapter.bookid);
        String text = new String(Files.readAllBytes(new File(chapter.path).toPath()), "UTF-8");
        // A chapter not on disk is fetched and saved at chapter.path. Its first page must be a
        // prefix of that file and longer than 20 characters.
        assertTrue(page(reader).length() > 20);
        assertTrue(text.startsWith(page(reader)));
    }

    @Test
    public void aChapterOnDiskOpensStraightAway() throws Exception {
        openMain();
        onDisk("这一章已经在本地了。\n" + longText());
        ReaderActivity reader = tapBook();
        assertTrue(page(reader), page(reader).startsWith("这一章已经在本地了。\n第1段"));
    }

    @Test
    public void pagesFollowOnWithoutGapOrRepeatBackToTheSameStartsAndIntoTheNextChapter() throws Exception {
        openMain();
        String text = longText();
        onDisk(text);
        ReaderActivity reader = tapBook();
        StringBuilder read = new StringBuilder(page(reader));
        List<Long> starts = new ArrayList<Long>();
        starts.add(pos(reader));
        // Turns forward until the concatenated page texts are as long as the chapter. Equality
        // then shows that no text was skipped or repeated.
        while (read.length() < text.length()) {
            tap(reader, 0.9f);
            read.append(page(reader));
            starts.add(pos(reader));
        }
        assertTrue(starts.size() > 3);
        assertEquals(text, read.toString());
        // Each backward tap must land exactly on the recorded start of the page before it.
        for (int i = starts.size() - 2; i >= 0; i--) {
            tap(reader, 0.1f);
            assertEquals(starts.get(i), Long.valueOf(pos(reader)));
        }
        // Turns forward back to the last page, so the next forward tap crosses into the following
        // chapter.
        for (int i = 1; i < starts.size(); i++) {
            tap(reader, 0.9f);
        }
        String first = reader.getCatelog().catelogid;
        tap(reader, 0.9f);
        Wait.until("the next chapter", () -> !reader.getCatelog().catelogid.equals(first) && reader.getReaderView().isOpened());
        String next = new String(Files.readAllBytes(new File(reader.getCatelog().path).toPath()), "UTF-8");
        assertTrue(next.startsWith(page(reader)));
        // Going back from the next chapter's first page opens the previous chapter at its end, so
        // the page must be a suffix of the text.
        tap(reader, 0.1f);
        Wait.until("the chapter before", () -> reader.getCatelog().catelogid.equals(first) && reader.getReaderView().isOpened());
        assertTrue(page(reader), text.endsWith(page(reader)));
    }

    @Test
    public void seeksToAPercentage() throws Exception {
        openMain();
        String text = longText();
        onDisk(text);
        ReaderActivity reader = tapBook();
        // A tap in the middle shows the menu that holds the seek bar.
        tap(reader, 0.5f);
        android.widget.SeekBar bar = (android.widget.SeekBar) reader.findViewById(R.id.sb_reader_percent);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_menu).getVisibility());
        bar.setProgress(50);
        // The test calls onStopTrackingTouch itself after setProgress, as a finished drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        byte[] bytes = text.getBytes("UTF-8");
        long at = pos(reader);
        // The target is half the UTF-8 byte count. A Chinese character takes 3 bytes there, so the
        // page start may move a few bytes to a character boundary, and 6 bytes of slack is
        // allowed.
        assertTrue(Math.abs(at - bytes.length / 2) < 6);
        String rest = new String(bytes, (int) at, bytes.length - (int) at, "UTF-8");
        assertTrue(rest.startsWith(page(reader)));
        assertEquals(50, reader.getReaderView().getPercent(), 0.5);
    }

    @Test
    public void aDragBecomesAnUnderlineNoteAndTheReopenedBookResumesThereWithIt() throws Exception {
        prefs.setBoolean("sync_enabled", true);
        openMain();
        onDisk(longText());
        ReaderActivity reader = tapBook();
        tap(reader, 0.9f);
        tap(reader, 0.9f);
        long at = pos(reader);
        AkReaderView v = reader.getReaderView();
        // Works on the page after two forward turns. Items 2 to 6 are pressed and held 700 ms at
        // height y, then released over item 6. Item 4 in between must come out underlined.
        List<core.PicTipsInfo> items = v.pageCache.getPages()[1].getItems();
        core.PicTipsInfo a = items.get(2);
        core.PicTipsInfo b = items.get(6);
        float y = a.y + a.height * 1.5f;
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, a.x + 1, y);
        touch(v, t, t + 700, MotionEvent.ACTION_MOVE, b.x + 1, y);
        touch(v, t, t + 800, MotionEvent.ACTION_UP, b.x + 1, y);
        // Items map onto the page's characters here, so substring(2, 7) is the text of items 2 to
        // 6.
        String marked = v.getCurrentPageText().substring(2, 7);
        assertTrue(items.get(4).underlined);
        // The underlined text must be written to akbiji.kf in the files dir.
        String notes = new String(Files.readAllBytes(new File(app.getFilesDir(), "akbiji.kf").toPath()), "UTF-8");
        assertTrue(notes, notes.contains(marked));

        // The reader and main screen are ended before the upload is awaited. The list is cleared
        // so they are not ended a second time after the test.
        close();
        controllers.clear();
        // with cloud sync on, the position goes to the server's reading records (214 op 1)
        Wait.until("the record upload", () -> StandInServer.shared().received("214").size() > 0);
        JSONObject upload = StandInServer.shared().received("214").get(0);
        assertEquals("1/" + book.bookid, upload.getString("op") + "/" + upload.getString("bookId"));
        openMain();
        ReaderActivity again = tapBook();
        // The reopened reader resumes at the same byte offset and draws items 2 and 6 underlined
        // and item 8 not.
        assertEquals(at, pos(again));
        List<core.PicTipsInfo> reopened = again.getReaderView().pageCache.getPages()[1].getItems();
        assertTrue(reopened.get(2).underlined && reopened.get(6).underlined && !reopened.get(8).underlined);
    }

    @Test
    public void aChapterThatCannotBeLoadedShowsTheLoadFailure() throws Exception {
        openMain();
        onDisk("短短的一章。");
        // Moves every other chapter 10 places later in seq and inserts catalog 9999999 at seq 5.
        // Turning past the short current chapter then reaches this chapter, which cannot be
        // loaded.
        BookDbHelper.getDatabase(app).execSQL("UPDATE catelogs SET seq = seq + 10 WHERE bookid = ? AND catelogid <> ?",
                new Object[]{book.bookid, book.currentCatelogId});
        BookDbHelper.getDatabase(app).execSQL("INSERT INTO catelogs (bookid, catelogid, catelogname, seq) VALUES (?, '9999999', '失踪的一章', 5)",
                new Object[]{book.bookid});
        ReaderActivity reader = tapBook();
        tap(reader, 0.9f);
        // A failed load shows the toast but keeps the reader open on the old page.
        Wait.until("the failure", () -> "章节加载失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("短短的一章。", page(reader));
        assertTrue(!reader.isFinishing());
    }

    @Test
    public void theChapterListOpensTheTappedChapter() throws Exception {
        openMain();
        ReaderActivity reader = tapBook();
        tap(reader, 0.5f);
        reader.findViewById(R.id.btn_reader_catalog).performClick();
        // The catalog screen is started for a result, and the test builds it from that intent.
        Intent list = shadowOf(reader).getNextStartedActivityForResult().intent;
        ActivityController<ReaderCatelogActivity> c = Robolectric.buildActivity(ReaderCatelogActivity.class, list).setup();
        controllers.add(c);
        android.widget.ListView chapters = (android.widget.ListView) c.get().findViewById(R.id.lv_reader_catelog);
        // Picks position 2. The chosen chapter comes back in the result intent as the serializable
        // "catelog" extra.
        shadowOf(chapters).performItemClick(2);
        assertTrue(c.get().isFinishing());
        CatelogInfo picked = (CatelogInfo) shadowOf(c.get()).getResultIntent().getSerializableExtra("catelog");
        // The result is delivered by hand through the shadow, because these activities are built
        // separately.
        shadowOf(reader).receiveResult(list, Activity.RESULT_OK, shadowOf(c.get()).getResultIntent());
        // A null catelog counts as not yet switched, so the condition does not throw while
        // waiting.
        Wait.until("the chapter", () -> picked.catelogid.equals(reader.getCatelog() == null ? null : reader.getCatelog().catelogid)
                && reader.getReaderView().isOpened());
        String text = new String(Files.readAllBytes(new File(reader.getCatelog().path).toPath()), "UTF-8");
        assertTrue(text.startsWith(page(reader)));
        // The chapter title view must show the picked chapter's name.
        assertEquals(picked.catelogname, ((android.widget.TextView) reader.findViewById(R.id.tv_reader_chapter)).getText().toString());
    }
}
