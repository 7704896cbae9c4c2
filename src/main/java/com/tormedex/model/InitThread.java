/*
 * Runs once per install on its own thread. It fetches the default books, stores each one as on the
 * shelf, saves each book's chapter list, then marks the work done and tells the shelf tab to
 * reload.
 */
package com.tormedex.model;

import android.content.Context;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.event.EventBusUtils;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.service.ChapterService;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.PreferenceUtil;

/**
 * The work of the app's first start, off the main thread: the default books go on the shelf
 * with their chapter lists, and the shelf reloads.
 */
public class InitThread extends Thread {

    private final Context context;

    public InitThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        PreferenceUtil prefs = PreferenceUtil.getInstance(context);
        // The flag is only set after every book has been processed. A failure anywhere leaves it
        // false, so the whole run repeats on the next start.
        if (prefs.getBoolean("default_books_added", false)) {
            return;
        }
        try {
            GiftTaskApi api = GiftTaskApi.getInstance(context);
            for (BookInfo book : api.getDefaultBooks()) {
                book.isdefautbook = 2;
                book.isShelf = 1;
                book.isUpdate = 1;
                BookDbHelper.addBook(context, book);
                BookInfoResBeanInfo.ChapterInfoResBeanInfo chapters = api.loadChapters(book, book.marketId, "", "",
                        book.currentCatelogId, "");
                // A status other than "0" skips only the chapter save, and the book stays on the
                // shelf.
                if ("0".equals(chapters.getPublicBean().getStatus())) {
                    ChapterService.saveChapters(context, chapters.getChapterInfoList(), book.bookid, null);
                }
            }
            prefs.setBoolean("default_books_added", true);
            // Sent to the shelf fragment's TAG as event 10002 with no bundle, so the shelf reloads
            // without a toast.
            EventBusUtils.getInstance().sendMessage(10002, "MainShelfFragment", null);
        } catch (Exception e) {
            alog.logException(e);
        }
    }
}
