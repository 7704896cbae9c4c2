package cn.tormedex.sdk;

import android.app.Activity;
import android.content.Context;

import com.tormedex.testutil.Wait;
import com.tormedex.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the host app's part of the reading SDK, under Robolectric with the server stand-in
 * (TestAppContext). It initialises through AkBookStore.init, binds the service, asks for its books'
 * updates (which also tells where chapters are fetched from) and reads a book through getContent:
 * its first chapter, the next and the previous one, printing what comes back. Run:
 *   mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false [-Dsdk.book=11003]
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /** Prints each answer; keeps the last result (total 1) and the failures. */
    static class Printer implements AkBookCallback {
        Object result;
        String failure;
        int fails;

        @Override
        public void onResult(int begin, int total, Object obj) {
            // Only answers with total 1 are kept as the result; other answers are printed only.
            if (total == 1) {
                result = obj;
            }
            if (obj instanceof AkBookInfo) {
                AkBookInfo book = (AkBookInfo) obj;
                obj = book.bookName + " / " + book.cId + " " + book.cName + ": " + book.cContent;
            }
            System.out.println("onResult(" + begin + ", " + total + ", " + obj + ")");
        }

        @Override
        public void onFail(int begin, String info) {
            System.out.println("onFail(" + begin + ", " + info + ")");
            failure = info;
            fails++;
        }
    }

    /** After init: once the first start has stored its books, asks for their updates. */
    static String checkUpdates(Context context) throws Exception {
        // The first start stores its books asynchronously. Asking for updates earlier would send
        // an incomplete list.
        Wait.until("the first start's books",
                () -> PreferenceUtil.getInstance(context).getBoolean("default_books_added", false));
        return AkBookService.updateBookStatus(context, AkBookService.getAllBooks(context));
    }

    /** getContent, then the main looper runs until its answer or failure. */
    static Printer read(AkBookService sdk, String bid, String cid, int load) throws Exception {
        Printer printer = new Printer();
        sdk.getContent(bid, cid, load, printer);
        // Returns on the first answer or failure, whichever the callback sets.
        Wait.until("the content", () -> printer.result != null || printer.failure != null);
        return printer;
    }

    @Test
    public void readBook() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Unlike the tests, the example goes through AkBookStore.init itself, as a host app would.
        AkBookStore.init(host, false);
        AkBookService sdk = new AkBookService(host);
        sdk.bind(new Printer());
        Wait.until("the service", sdk::isBound);
        System.out.println("updates: " + checkUpdates(host));

        // The book comes from the sdk.book system property, 11003 when unset.
        String bid = System.getProperty("sdk.book", "11003");
        read(sdk, bid, "", 1);
        String first = AkBookService.getBook(host, bid).cId;
        // Each read starts from the chapter the previous one stored in the book's cId: forward
        // with 2, then back with 3.
        read(sdk, bid, first, 2);
        read(sdk, bid, AkBookService.getBook(host, bid).cId, 3);
        sdk.unbind();
    }
}
