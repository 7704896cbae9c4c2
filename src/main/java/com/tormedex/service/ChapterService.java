package com.tormedex.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.utils.BookDbHelper;

import java.util.List;

/**
 * Keeps books' chapter lists.
 */
public class ChapterService {

    /**
     * Stores a book's chapter list in its order. Chapters already stored keep their download
     * state; new ones are to be downloaded. With a null db the app's database is used.
     */
    public static void saveChapters(Context context, List<BookInfoResBeanInfo.ChapterInfo> chapters, String bookId,
                                    SQLiteDatabase db) {
        if (db == null) {
            db = BookDbHelper.getDatabase(context);
        }
        db.beginTransaction();
        try {
            // seq is the index in this list, so the order follows the server's list. Stored
            // chapters absent from the list keep their old rows and seq.
            for (int i = 0; i < chapters.size(); i++) {
                BookInfoResBeanInfo.ChapterInfo chapter = chapters.get(i);
                ContentValues values = new ContentValues();
                values.put("catelogname", chapter.getChapterName());
                values.put("ispay", chapter.getIsCharge());
                values.put("seq", i);
                String[] key = {bookId, chapter.getChapterId()};
                // Update first, so stored chapters keep their isdownload. Only when no row matched
                // is a new one inserted, marked "1", not downloaded.
                if (db.update("catelogs", values, "bookid = ? AND catelogid = ?", key) == 0) {
                    values.put("bookid", bookId);
                    values.put("catelogid", chapter.getChapterId());
                    values.put("isdownload", "1");
                    db.insert("catelogs", null, values);
                }
            }
            // An exception skips this, so endTransaction rolls back every row of the call. An
            // empty list commits nothing.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
