/*
 * Seeds mounted external storage with three .txt files and one .md file, then opens Main2Activity
 * and reaches ImportLocalBooksActivity through the shelf's import entry. The screen is checked by
 * the "Class#id: text" lines that Screens.visibleTexts reports. Folder rows count their entries as
 * "N项", and file rows show a size. Search walks the whole tree. Importing writes catalog rows that
 * the shelf then shows and the reader opens. Each openScreen() call replaces the screen field, and
 * idle() or Wait.until runs before views are read.
 */
package com.tormedex.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dz.mfxsydb.R;
import com.tormedex.activity.reader.ReaderActivity;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.fragment.main.MainShelfFragment;
import com.tormedex.testutil.Screens;
import com.tormedex.testutil.Wait;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.PreferenceUtil;
import com.tormedex.view.LocalFileItemView;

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

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The import screen's jobs, opened from the shelf tab with .txt files on external storage. */
@RunWith(RobolectricTestRunner.class)
public class ImportLocalBooksTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Main2Activity> controller;
    private Main2Activity main;
    private ImportLocalBooksActivity screen;
    /**
     * The external storage directory, under which write() creates every test file.
     */
    private File root;

    @Before
    public void files() throws Exception {
        // Storage must report mounted before the screen can list it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceUtil prefs = PreferenceUtil.getInstance(app);
        // Waits for the default_books_added preference, so each test starts after that first-start
        // work has finished.
        Wait.until("the default books", () -> prefs.getBoolean("default_books_added", false));
        root = Environment.getExternalStorageDirectory();
        // Writes two .txt files under novels, one of them in a subfolder. top.txt has 2000 bytes,
        // shown as 2000 / 1024 ≈ 1.95, printed "2.0KB". notes.md must never be listed.
        write("novels/a.txt", "第一章 雨夜\n灯下读书的人。");
        write("novels/sub/b.txt", "bbbb");
        write("top.txt", new String(new char[2000]).replace('\0', 'x'));
        write("notes.md", "not a book");
        controller = Robolectric.buildActivity(Main2Activity.class).setup();
        main = controller.get();
        // The shelf and reader need the chapter service, so setup waits until mService is set.
        Wait.until("the chapter service", () -> main.mService != null);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private File write(String name, String text) throws Exception {
        File file = new File(root, name);
        // Creates missing folders, so nested names such as novels/sub/b.txt can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** Taps the shelf's entry and starts the screen it asks for. */
    private void openScreen() throws Exception {
        main.findViewById(R.id.tv_shelf_import).performClick();
        // The click only records the intent. The screen is then built from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImportLocalBooksActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(ImportLocalBooksActivity.class, intent).setup().get();
        idle();
    }

    private void idle() throws Exception {
        // The condition is already true, so this call is used only for what Wait.until does before
        // returning, letting queued work settle.
        Wait.until("layout", () -> true);
    }

    private List<String> texts() {
        return Screens.visibleTexts(screen.getWindow().getDecorView());
    }

    private void tapRow(int position) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.lv_import);
        // Clicks the row view at that index, passing the index as both position and id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void browsesFoldersAndTxtFilesWithCountsAndSizes() throws Exception {
        openScreen();
        List<String> top = texts();
        // novels holds a.txt and the sub folder, so it shows "2项". Folders count toward the number
        // as well as .txt files.
        assertTrue(top.toString(), top.contains("TextView#textview_upload_title: novels")
                && top.contains("TextView#textview_upload_num: 2项")
                && top.contains("TextView#textview_upload_title: top.txt")
                && top.contains("TextView#textview_upload_num: 2.0KB"));
        assertFalse(top.toString().contains("notes.md"));
        tapRow(0);
        List<String> inside = texts();
        // Inside novels, sub shows "1项" for b.txt, and the path line shows the opened folder.
        assertTrue(inside.toString(), inside.contains("TextView#textview_upload_title: sub")
                && inside.contains("TextView#textview_upload_num: 1项")
                && inside.contains("TextView#tv_import_path: " + new File(root, "novels").getAbsolutePath()));
        // tv_import_back goes up one folder. Back on the root folder, the system back key finishes
        // the screen.
        screen.findViewById(R.id.tv_import_back).performClick();
        idle();
        assertTrue(texts().contains("TextView#textview_upload_title: top.txt"));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchListsTheTxtFilesUnderTheFolder() throws Exception {
        openScreen();
        screen.findViewById(R.id.tv_import_search).performClick();
        // Searching from the root finds a.txt, b.txt and top.txt, giving "找到3个txt文件". Search rows
        // show the raw byte count, 2000, not KB.
        Wait.until("the search", () -> texts().contains("TextView#tv_import_path: 找到3个txt文件"));
        List<String> found = texts();
        assertTrue(found.toString(), found.contains("TextView#textview_upload_select_title: a.txt")
                && found.contains("TextView#textview_upload_select_title: b.txt")
                && found.contains("TextView#textview_upload_select_size: 2000"));
        assertFalse(found.toString().contains("notes.md"));
    }

    @Test
    public void importsTheCheckedFilesOntoTheShelfAndOpensOneInTheReader() throws Exception {
        openScreen();
        // Row 1 at the top checks top.txt and row 0 opens novels. There, row 1 (a.txt) is checked
        // through its box. The button then counts "导入(2)", so checks survive a change of folder.
        tapRow(1);
        tapRow(0);
        ((LocalFileItemView) ((ListView) screen.findViewById(R.id.lv_import)).getChildAt(1)).checkBox.performClick();
        idle();
        assertTrue(texts().contains("Button#btn_import: 导入(2)"));
        screen.findViewById(R.id.btn_import).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("已导入2本书", ShadowToast.getTextOfLatestToast());
        String path = new File(root, "novels/a.txt").getAbsolutePath();
        // The imported book's catalog row is found by the file path with catalog id "0", and its
        // path is the file itself.
        CatelogInfo stored = BookDbHelper.findCatelog(app, path, "0");
        assertEquals(path, stored.path);

        // Pausing and resuming Main2Activity is how the test gets the shelf to show the new books.
        controller.pause().resume();
        MainShelfFragment shelf = (MainShelfFragment) main.getSupportFragmentManager().findFragmentByTag(MainShelfFragment.TAG);
        Wait.until("the shelf", () -> index(shelf, "a") >= 0 && index(shelf, "top") >= 0);
        assertEquals(2, shelf.getHomeShelfAdapter().getBooks().get(index(shelf, "a")).bookfrom);
        // Clicks the shelf cell of a.txt, computed by index() and cell().
        cell(index(shelf, "a")).performClick();
        Wait.until("the reader", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tormedex.activity.reader.ReaderActivity", reader.getComponent().getClassName());
        ActivityController<ReaderActivity> read = Robolectric.buildActivity(ReaderActivity.class, reader).setup();
        Wait.until("the page", () -> read.get().getReaderView().isOpened());
        assertEquals(path, read.get().getCatelog().path);
        // The file is short, so its whole text fits on the reader's first page.
        assertEquals("第一章 雨夜\n灯下读书的人。", read.get().getReaderView().getCurrentPageText());
        read.pause().stop().destroy();

        // On reopening, a.txt in novels is marked "已导入" and its check box is gone, so it cannot be
        // checked again.
        openScreen();
        tapRow(0);
        LocalFileItemView row = (LocalFileItemView) ((ListView) screen.findViewById(R.id.lv_import)).getChildAt(1);
        assertTrue(texts().contains("TextView#textview_imported: 已导入"));
        assertEquals(View.GONE, row.checkBox.getVisibility());
    }

    @Test
    public void anEmptyFileShowsABlankSearchRow() throws Exception {
        write("empty.txt", "");
        openScreen();
        screen.findViewById(R.id.tv_import_search).performClick();
        // The empty file raises the search count to 4 and takes a row of its own, but no row shows
        // its name.
        Wait.until("the search", () -> texts().contains("TextView#tv_import_path: 找到4个txt文件"));
        List<String> found = texts();
        assertFalse(found.toString(), found.toString().contains("empty.txt"));
        assertEquals(4, ((ListView) screen.findViewById(R.id.lv_import)).getChildCount());
    }

    /**
     * Searches by bookname and returns -1 when the name is absent or the adapter's list is still
     * null, so a Wait.until condition just stays false.
     */
    private static int index(MainShelfFragment shelf, String name) {
        List<BookInfo> books = shelf.getHomeShelfAdapter().getBooks();
        for (int i = 0; books != null && i < books.size(); i++) {
            if (name.equals(books.get(i).bookname)) {
                return i;
            }
        }
        return -1;
    }

    /** The clickable row of a grid cell (row 0 of the list is the sign row). */
    private View cell(int index) {
        // Row 0 is the sign row and each later row holds three cells. Book 4, for example, sits in
        // child 1 + 4 / 3 = 2, in cell 4 % 3 = 1, the second cell id.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_shelf);
        ViewGroup row = (ViewGroup) list.getChildAt(1 + index / 3);
        int[] cells = {R.id.layout_grid_bookitem_book1, R.id.layout_grid_bookitem_book2, R.id.layout_grid_bookitem_book3};
        return row.findViewById(cells[index % 3]).findViewById(R.id.rl_main_shelf_book);
    }
}
