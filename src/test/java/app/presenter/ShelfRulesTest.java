/*
 * Drives the shelf presenter and the shelf adapter inside a Robolectric Main2Activity. Before each
 * test it waits until the first start has stored its default books, builds the activity, finds the
 * shelf fragment by its tag and wraps both in a ShelfPresenterImpl. After each test the activity
 * is torn down. The tests cover checked flags across a reload, the item counts and view types of
 * the grid and list modes, and an update pass that must leave a book with isUpdate 3 alone.
 */
package app.presenter;

import android.app.Application;

import com.tormedex.activity.Main2Activity;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.ShelfBookUpdateBean;
import com.tormedex.fragment.main.MainShelfFragment;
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

import java.util.ArrayList;
import java.util.List;

import app.shelf.BookShelfAdapter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules the shelf's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so close() can drive the activity through pause, stop and destroy.
     */
    private ActivityController<Main2Activity> controller;
    private MainShelfFragment shelf;
    private ShelfPresenterImpl presenter;

    @Before
    public void openShelf() throws Exception {
        // The wait must come before the activity is built, because the tests read the default
        // books from the database and the preference flag is only set once they are stored.
        Wait.until("the default books", () -> PreferenceUtil.getInstance(app).getBoolean("default_books_added", false));
        controller = Robolectric.buildActivity(Main2Activity.class).setup();
        // setup() has already run the activity, so its fragment manager holds the shelf under
        // MainShelfFragment.TAG; the cast takes that fragment as the shelf.
        shelf = (MainShelfFragment) controller.get().getSupportFragmentManager().findFragmentByTag(MainShelfFragment.TAG);
        presenter = new ShelfPresenterImpl(controller.get(), shelf);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Builds n bare books whose only field is the id, "b0" up to "b" + (n - 1).
     */
    private static List<BookInfo> books(int n) {
        List<BookInfo> list = new ArrayList<BookInfo>();
        for (int i = 0; i < n; i++) {
            BookInfo b = new BookInfo();
            b.bookid = "b" + i;
            list.add(b);
        }
        return list;
    }

    @Test
    public void aReloadKeepsTheCheckedFlagsByBookId() {
        BookShelfAdapter2 adapter = shelf.getHomeShelfAdapter();
        adapter.setBooks(BookDbHelper.queryAllBooks(app));
        // Checks the second stored book, then reloads shelf "0" through the presenter, handing it
        // the adapter whose list holds that flag.
        adapter.getBooks().get(1).blnIsChecked = true;
        String checkedId = adapter.getBooks().get(1).bookid;

        List<BookInfo> fresh = presenter.getShelfBooks(app, "0", adapter);
        for (BookInfo b : fresh) {
            // The message is the book id; each fresh book must be checked exactly when its id is
            // the checked one, so the flag follows the id and not the position.
            assertEquals(b.bookid, checkedId.equals(b.bookid), b.blnIsChecked);
        }
        // Two books are expected because the database holds the default books stored on first
        // start.
        assertEquals(2, fresh.size());
    }

    @Test
    public void rowCountsCoverMinimumRowsTheAddButtonAndTheHeadView() {
        BookShelfAdapter2 adapter = new BookShelfAdapter2(controller.get(), shelf);
        adapter.setMode(BookShelfAdapter2.typeGrid);
        adapter.setBooks(books(2));
        // Worked numbers: 2 books plus the add button are 3 cells, which fill one row of three;
        // the row count is raised to 3, and the sign row makes 4.
        assertEquals("3 books with the add button fill one row, raised to 3, plus the sign row", 4, adapter.getItemCount());
        adapter.setBooks(books(11));
        // 11 books plus the add button are 12 cells, which make 4 rows of three; with the sign row
        // that gives 5, with the sign at position 0 and a grid row at position 4.
        assertEquals(5, adapter.getItemCount());
        assertEquals(BookShelfAdapter2.typeSign, adapter.getItemViewType(0));
        assertEquals(BookShelfAdapter2.typeGrid, adapter.getItemViewType(4));

        adapter.setMode(BookShelfAdapter2.typeList);
        // In list mode a book named "headView" is put at index 0 of the adapter's list, so the
        // count is 1 + 11 + 1: position 11 is the last book and position 12 the add button.
        assertEquals("headView, 11 books and the add button", 13, adapter.getItemCount());
        assertEquals("headView", adapter.getBooks().get(0).bookname);
        assertEquals(BookShelfAdapter2.typeList, adapter.getItemViewType(11));
        assertEquals(BookShelfAdapter2.typeBottom, adapter.getItemViewType(12));
        adapter.setBooks(books(2));
        // With 2 books in list mode the count is 1 + 2 + 1 = 4.
        assertEquals(4, adapter.getItemCount());

        adapter.setMode(BookShelfAdapter2.typeGrid);
        // Going back to grid takes the headView entry out of the list; 2 books again give the
        // minimum of 3 rows plus the sign row.
        assertFalse("headView".equals(adapter.getBooks().get(0).bookname));
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void anUpdateLeavesBooksWhoseCatalogIsRefreshingAlone() throws Exception {
        BookInfo refreshing = new BookInfo();
        refreshing.bookid = "11001";
        // isUpdate 3 is written for 11001 before the update, so the test can show the pass leaves
        // that value alone.
        refreshing.isUpdate = 3;
        BookDbHelper.updateBook(app, refreshing);
        ShelfBookUpdateBean bean = new ShelfBookUpdateBean();
        for (String id : new String[]{"11001", "11002"}) {
            ShelfBookUpdateBean.ShelfBookStatus status = new ShelfBookUpdateBean.ShelfBookStatus();
            status.bookid = id;
            status.newChapter = 0;
            status.marketStatus = 1;
            bean.shelfBookStatus.add(status);
        }
        // Both ids are reported with newChapter 0 and marketStatus 1. The result is written off
        // the calling thread, so the test polls below.
        presenter.handleBookUpdate(app, 10002, "MainShelfFragment", bean, shelf.getHomeShelfAdapter());
        // Waiting for 11002 to reach 2 shows the pass has finished before 11001 is checked.
        Wait.until("the update", () -> BookDbHelper.queryBook(app, "11002").isUpdate == 2);
        assertEquals(3, BookDbHelper.queryBook(app, "11001").isUpdate);
    }
}
