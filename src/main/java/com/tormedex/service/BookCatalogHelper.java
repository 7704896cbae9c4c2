package com.tormedex.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.utils.BookDbHelper;

import java.util.List;

/**
 * Stores a book fetched from the server with its chapter list.
 */
public class BookCatalogHelper {

    /**
     * Writes the book's details over its stored record and stores its chapters. A book not stored
     * yet is stored off the shelf when addMissing is set; with a null db the app's database is used.
     */
    public static void saveCatalog(Context context, List<BookInfoResBeanInfo.ChapterInfo> chapters,
                                   BookInfoResBeanInfo.BookDetailInfoResBean detail, boolean addMissing,
                                   SQLiteDatabase db) {
        BookInfo book = new BookInfo();
        book.bookid = detail.getBookId();
        book.bookname = detail.getBookName();
        book.author = detail.getAuthor();
        book.coverurl = detail.getCoverUrl();
        book.marketStatus = detail.getMarketStatus();
        book.marketId = detail.getMarketId();
        book.payWay = detail.getRealPayWay();
        // updateBook gets a fresh BookInfo holding only the fields set above.
        if (BookDbHelper.queryBook(context, book.bookid) != null) {
            BookDbHelper.updateBook(context, book);
        } else if (addMissing) {
            book.isdefautbook = 1;
            book.isUpdate = 1;
            // Stored but kept off the shelf, and marked as the default and updated book.
            book.isShelf = 0;
            BookDbHelper.addBook(context, book);
        }
        ChapterService.saveChapters(context, chapters, book.bookid, db);
    }
}
