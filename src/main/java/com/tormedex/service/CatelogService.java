package com.tormedex.service;

import android.content.Context;
import android.text.TextUtils;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.PreferenceUtil;

import app.network.TaskExecutor;

/**
 * Where chapters' texts are fetched from, and books' chapter lists.
 */
public class CatelogService {

    /**
     * Keeps the addresses the chapters' texts are fetched from: baseUrl for most books,
     * baseUrlLimit for books free for a limited time.
     */
    public static void setBaseUrl(Context context, String baseUrl, String baseUrlLimit) {
        PreferenceUtil.getInstance(context).putString("base_url", baseUrl);
        PreferenceUtil.getInstance(context).putString("base_url_limit", baseUrlLimit);
    }

    /**
     * The address of a chapter's text.
     */
    public static String getChapterUrl(Context context, BookInfo book, String catelogId) {
        PreferenceUtil prefs = PreferenceUtil.getInstance(context);
        // The limit address is used only for a book that shows its free status and only when that
        // address is stored. Otherwise, and for a null book, the usual base_url is used.
        String base = book != null && book.isShowFreeStatus(context, true) && !TextUtils.isEmpty(prefs.getString("base_url_limit"))
                ? prefs.getString("base_url_limit") : prefs.getString("base_url");
        // For example, base "B", book "b1" and chapter "c7" give "B/b1/c7". A null book gives
        // "B//c7".
        return base + "/" + (book == null ? "" : book.bookid) + "/" + catelogId;
    }

    /**
     * Fetches the book's chapter list again in the background and stores what is new.
     */
    public static void refreshBook(final Context context, final String bookId) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BookInfo book = BookDbHelper.queryBook(context, bookId);
                // The book is no longer stored, so there is nothing to refresh.
                if (book == null) {
                    return;
                }
                try {
                    BookInfoResBeanInfo.ChapterInfoResBeanInfo info = GiftTaskApi.getInstance(context)
                            .loadChapters(book, book.marketId, "", "", book.currentCatelogId, "");
                    // Only status "0" stores anything. A failure, or an exception below, is
                    // logged, and the caller is never told.
                    if ("0".equals(info.getPublicBean().getStatus())) {
                        ChapterService.saveChapters(context, info.getChapterInfoList(), bookId, null);
                    }
                } catch (Exception e) {
                    alog.logException(e);
                }
            }
        });
    }
}
