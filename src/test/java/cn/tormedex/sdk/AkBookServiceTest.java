/*
 * Runs the reading SDK the way a host app would, through AkBookService and the SdkExample helpers,
 * with the StandInServer answering requests. Before each test a host Activity is started and the
 * service is bound, and the bind callback's message is checked. Most tests first call
 * checkUpdates, which waits for the first start's books and sends their status. The tests cover
 * the stored books, chapter reads by direction, opening the reader, chapter lists, book status and
 * deletion, chapter pay status, the status request body and an empty-id failure.
 */
package cn.tormedex.sdk;

import android.app.Activity;
import android.content.Intent;

import com.tormedex.activity.reader.ReaderActivity;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.standin.StandInServer;
import com.tormedex.testutil.Wait;
import com.tormedex.utils.BookDbHelper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's jobs as a host app does them (SdkExample), with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AkBookServiceTest {
    private Activity host;
    private AkBookService sdk;

    /**
     * Wait.until polls until isBound is true, so every test starts with a bound service and the
     * printer has recorded the bind answer.
     */
    @Before
    public void bind() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new AkBookService(host);
        SdkExample.Printer printer = new SdkExample.Printer();
        sdk.bind(printer);
        Wait.until("the service", sdk::isBound);
        assertEquals("启动服务成功", printer.result);
    }

    @Test
    public void bindAndUnbind() {
        sdk.unbind();
        assertFalse(sdk.isBound());
    }

    @Test
    public void storedBooks() throws Exception {
        SdkExample.checkUpdates(host);
        List<String> ids = new ArrayList<String>();
        for (AkBookInfo book : AkBookService.getAllBooks(host)) {
            ids.add(book.bookId);
        }
        // The stored books must include the two the first start adds, and 11001 carries the name
        // asserted below.
        assertTrue(ids.containsAll(Arrays.asList("11001", "11002")));
        assertEquals("雾港守灯人", AkBookService.getBook(host, "11001").bookName);
    }

    @Test
    public void getContentFetchesTheBookAndReadsChapters() throws Exception {
        SdkExample.checkUpdates(host);
        // An empty chapter id with load 1 gives the first chapter. Load 2 from 1100301 gives
        // 1100302 and load 3 from 1100302 gives 1100301, so 2 reads forward and 3 reads back.
        AkBookInfo first = (AkBookInfo) SdkExample.read(sdk, "11003", "", 1).result;
        assertEquals("1100301", first.cId);
        assertTrue(first.cContent.startsWith("在第七环空间站"));
        assertEquals("1100302", ((AkBookInfo) SdkExample.read(sdk, "11003", "1100301", 2).result).cId);
        assertEquals("1100301", ((AkBookInfo) SdkExample.read(sdk, "11003", "1100302", 3).result).cId);
        // Reading forward from 1100303 fails with the message asserted here.
        assertEquals("没有章节", SdkExample.read(sdk, "11003", "1100303", 2).failure);
        // The failed read leaves the stored position at 1100301, where the last successful read
        // put it.
        assertEquals("1100301", AkBookService.getBook(host, "11003").cId);
    }

    @Test
    public void openContentOpensTheReaderAndPrepareContentLoadsAhead() throws Exception {
        SdkExample.checkUpdates(host);
        // openContent with an empty chapter id and load 1 starts ReaderActivity on 11001's first
        // chapter; the start is polled for because it is not immediate.
        sdk.openContent("11001", "", 1, new SdkExample.Printer());
        Wait.until("the reader", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent reader = shadowOf(host).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1100101", ((CatelogInfo) reader.getSerializableExtra("catelog")).catelogid);

        // prepareContent reads forward from 1100101 and must end with 1100102 available in the
        // database without opening the reader.
        sdk.prepareContent("11001", "1100101", 2);
        Wait.until("the next chapter", () -> BookDbHelper.findCatelog(host, "11001", "1100102").isAvailable());
    }

    @Test
    public void chapterListRefreshesByRegion() throws Exception {
        SdkExample.checkUpdates(host);
        BookDbHelper.clearCatelogs(host, "11001");
        // With its chapters cleared and isUpdate not 2, a list request for 11001 with last
        // argument 1 returns null.
        assertNull(AkBookService.getChapterList(host, "11001", 1));
        BookInfo updated = new BookInfo();
        updated.bookid = "11001";
        updated.isUpdate = 2;
        BookDbHelper.updateBook(host, updated);
        // Once isUpdate is 2 the same call fetches 3 chapters and sets isUpdate back to 1.
        assertEquals(3, AkBookService.getChapterList(host, "11001", 1).length);
        assertEquals(1, BookDbHelper.queryBook(host, "11001").isUpdate);
        BookDbHelper.clearCatelogs(host, "11001");
        // With 2 as the last argument, a list comes back after another clear even though isUpdate
        // is now 1.
        AkChapterInfo[] chapters = AkBookService.getChapterList(host, "11001", 2);
        assertEquals("第二章 塔顶的客人", chapters[1].chapterName);

        assertEquals("1100101", sdk.getCatelogIdFirst("11001"));
        assertEquals("1100103", sdk.getCatelogIdLast("11001"));
        assertTrue(sdk.catelogIsFirst("11001", "1100101") && !sdk.catelogIsFirst("11001", "1100102"));
        assertTrue(sdk.catelogIsLast("11001", "1100103") && !sdk.catelogIsLast("11001", "1100102"));
    }

    @Test
    public void updateBookStatusAndDelBook() throws Exception {
        SdkExample.checkUpdates(host);
        // A fourth chapter added on the server must make the next status answer mark only 11001
        // with isUpdate 2, and store that value.
        StandInServer.shared().addChapter("11001", "1100104", "第四章", "新章节");
        JSONArray status = new JSONArray(SdkExample.checkUpdates(host));
        for (int i = 0; i < status.length(); i++) {
            boolean isNew = "11001".equals(status.getJSONObject(i).getString("bookId"));
            assertEquals(isNew, status.getJSONObject(i).getInt("isUpdate") == 2);
        }
        assertEquals(2, BookDbHelper.queryBook(host, "11001").isUpdate);
        BookInfo free = new BookInfo();
        free.bookid = "11002";
        // 11002 is stored with marketStatus 5 and payStatus 2; after another status check its
        // payStatus reads 1.
        free.marketStatus = 5;
        free.payStatus = 2;
        BookDbHelper.updateBook(host, free);
        SdkExample.checkUpdates(host);
        assertEquals(1, BookDbHelper.queryBook(host, "11002").payStatus);

        AkBookService.delBook(host, "11001");
        // delBook removes both the book and its chapter list.
        assertNull(AkBookService.getBook(host, "11001"));
        assertNull(AkBookService.getChapterList(host, "11001", 0));
    }

    @Test
    public void payStatusOfAChapter() {
        // ispay "1" gives payStatus 0. With ispay "0", isalreadypay "0" gives 1 and isalreadypay
        // "1" gives 2.
        CatelogInfo chapter = new CatelogInfo("1", "2");
        chapter.ispay = "1";
        assertEquals(0, AkBookConverter.toChapterInfo(chapter).payStatus);
        chapter.ispay = "0";
        chapter.isalreadypay = "0";
        assertEquals(1, AkBookConverter.toChapterInfo(chapter).payStatus);
        chapter.isalreadypay = "1";
        assertEquals(2, AkBookConverter.toChapterInfo(chapter).payStatus);
    }

    @Test
    public void updateBookStatusSendsStoredBooksWithTheirLastChapters() throws Exception {
        // Each row is a book id, its isdefautbook value and a last chapter id or null.
        String[][] stored = {{"12", "2", "100"}, {"78", "1", null}, {"34", "1", "200"}};
        ArrayList<AkBookInfo> books = new ArrayList<AkBookInfo>();
        for (String[] s : stored) {
            BookInfo book = new BookInfo();
            book.bookid = s[0];
            book.isdefautbook = Integer.parseInt(s[1]);
            BookDbHelper.addBook(host, book);
            if (s[2] != null) {
                BookDbHelper.addCatelog(host, new CatelogInfo(s[0], s[2]));
            }
            books.add(AkBookService.getBook(host, s[0]));
        }
        books.add(new AkBookInfo());
        books.get(3).bookId = "56";
        AkBookService.updateBookStatus(host, books);
        List<org.json.JSONObject> sent = StandInServer.shared().received("231");
        // Worked trace: book 12 (isdefautbook 2) becomes "12-def:100", book 78 without a chapter
        // is sent as the bare id, book 34 becomes "34:200", and the unsaved book 56 is left out.
        assertEquals("12-def:100,78,34:200", sent.get(sent.size() - 1).getString("bookIds"));
    }

    @Test
    public void getContentWithoutABookIdFails() {
        SdkExample.Printer printer = new SdkExample.Printer();
        // The failure arrives inside the call, so no wait is needed, and it is reported exactly
        // once.
        sdk.getContent("", "1", 1, printer);
        assertEquals("图书id不能为空", printer.failure);
        assertEquals(1, printer.fails);
    }
}
