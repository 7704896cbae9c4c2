/*
 * Keeps books, their chapters and cached HTTP answers in one SQLite database, opened through
 * getDatabase with one helper per application context. The private books and catelogs methods turn
 * query rows into beans, while values and catelogValues build writes from only the fields a bean
 * sets (text not null, numbers not -1), so an update leaves the other columns as stored. The shelf
 * is the rows with isShelf 1, newest first by the shelfTime that addBook stamps, and chapter order
 * within a book comes from seq. A session counter, apart from the tables, lets owners attach and
 * end stretches of use.
 */
package com.tormedex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.HttpCacheInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The app's database: the books, their chapters and the HTTP answer cache.
 */
public class BookDbHelper extends SQLiteOpenHelper {

    /**
     * Text columns in the order that values fills them: index i here must match index i of its
     * texts array, and queryBookListBySort only sorts by names listed here or in BOOK_INT.
     */
    private static final String[] BOOK_TEXT = {"bookid", "bookname", "author", "coverurl", "currentCatelogId",
            "marketId", "payWay", "time"};
    /**
     * Integer columns, matching the numbers array in values by index; -1 in a bean field leaves
     * the column out.
     */
    private static final String[] BOOK_INT = {"bookfrom", "isUpdate", "isdefautbook", "hasRead", "payStatus",
            "confirmStatus", "payRemind", "marketStatus", "isShelf"};
    /**
     * The shelf queries' filter; rows with isShelf 0 stay in the table but off the shelf.
     */
    private static final String SHELF = "isShelf = 1";

    /** One helper for each application context. */
    private static final Map<Context, BookDbHelper> helpers = new WeakHashMap<Context, BookDbHelper>();
    /**
     * Raised by attach, so an id read earlier stops matching once another owner attaches.
     */
    private static long sessionId;
    private static final Set<Object> sessionOwners = new HashSet<Object>();

    private BookDbHelper(Context context) {
        // Version 1 of books.db; onCreate builds the tables the first time the file is opened.
        super(context, "books.db", null, 1);
    }

    public static synchronized SQLiteDatabase getDatabase(Context context) {
        // Keying on the application context lets activities share one helper; the context itself
        // is used when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BookDbHelper helper = helpers.get(app);
        if (helper == null) {
            helper = new BookDbHelper(app);
            helpers.put(app, helper);
        }
        // SQLiteOpenHelper keeps the opened database, so repeated calls return the same one, and
        // the transaction in updateBooks covers the writes its updateBook calls make.
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // shelfTime has no default, so it stays null unless addBook writes it; SQLite sorts those
        // nulls last under DESC.
        db.execSQL("CREATE TABLE books (bookid TEXT PRIMARY KEY, bookname TEXT, author TEXT, coverurl TEXT,"
                + " currentCatelogId TEXT, marketId TEXT, payWay TEXT, time TEXT, bookfrom INTEGER DEFAULT 1,"
                + " isUpdate INTEGER DEFAULT 1, isdefautbook INTEGER DEFAULT 1, hasRead INTEGER DEFAULT 0,"
                + " payStatus INTEGER DEFAULT 0, confirmStatus INTEGER DEFAULT 0, payRemind INTEGER DEFAULT 1,"
                + " marketStatus INTEGER DEFAULT 1, isShelf INTEGER DEFAULT 1, shelfTime INTEGER)");
        // A chapter is keyed by book and chapter id together, so one chapter id may appear under
        // several books; seq gives reading order.
        db.execSQL("CREATE TABLE catelogs (bookid TEXT, catelogid TEXT, catelogname TEXT, path TEXT, ispay TEXT,"
                + " isalreadypay TEXT, isdownload TEXT DEFAULT '1', isread TEXT, currentPos INTEGER DEFAULT 0,"
                + " seq INTEGER, PRIMARY KEY (bookid, catelogid))");
        db.execSQL("CREATE TABLE http_cache (cachekey TEXT PRIMARY KEY, response TEXT)");
    }

    /**
     * The helper is at version 1, so no upgrade step is defined.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- sessions: a reader marks the stretch in which it reads the shelf ----

    public static synchronized void attach(Object owner) {
        // An owner added twice stays once in the set, but the id still goes up each time.
        sessionOwners.add(owner);
        sessionId++;
    }

    public static synchronized long getSessionId() {
        return sessionId;
    }

    public static synchronized void endSession(long id, Object owner) {
        // A stale id, from before a later attach, leaves the owner in the set.
        if (id == sessionId) {
            sessionOwners.remove(owner);
        }
    }

    // ---- books ----

    /** The shelf's books, the latest put on the shelf first. */
    public static ArrayList<BookInfo> queryAllBooks(Context context) {
        return books(context, SHELF, null, "shelfTime DESC");
    }

    /** The shelf's books by a column of the books table, highest first. */
    public static List<BookInfo> queryBookListBySort(Context context, String column) {
        // The column is joined into the ORDER BY text, so only a listed name may pass; any other
        // gives null rather than an empty list.
        if (!Arrays.asList(BOOK_TEXT).contains(column) && !Arrays.asList(BOOK_INT).contains(column)) {
            return null;
        }
        // Casting sorts numbers stored as text by value: "20" comes before "9", where text order
        // would put "9" first; text that isn't a number casts to 0. Ties fall back to shelf time.
        return books(context, SHELF, null, "CAST(" + column + " AS INTEGER) DESC, shelfTime DESC");
    }

    /** The shelf's books, those read most recently first. */
    public static List<BookInfo> queryBookListByRead(Context context) {
        // Read books (hasRead 1) come first, then by time taken as a number, then by shelf time.
        return books(context, SHELF, null, "hasRead DESC, CAST(time AS INTEGER) DESC, shelfTime DESC");
    }

    public static List<BookInfo> queryBookList(Context context) {
        return queryAllBooks(context);
    }

    public static BookInfo queryBook(Context context, String bookId) {
        ArrayList<BookInfo> list = books(context, "bookid = ?", new String[]{bookId}, null);
        // bookid is the primary key, so at most one row matches.
        return list.isEmpty() ? null : list.get(0);
    }

    /** Books kept in the database that are not on the shelf. */
    public static ArrayList<BookInfo> queryUnshelfBooks(Context context) {
        return books(context, "isShelf = 0", null, null);
    }

    /** Puts a book on the shelf, replacing any stored record of it. */
    public static void addBook(Context context, BookInfo book) {
        ContentValues values = values(book);
        // Stamping shelfTime now puts the book first in queryAllBooks.
        values.put("shelfTime", System.currentTimeMillis());
        // REPLACE deletes the old row and inserts a new one, so columns the bean leaves unset
        // return to their table defaults instead of keeping stored values; isShelf defaults to 1.
        getDatabase(context).insertWithOnConflict("books", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Writes the fields set on the book, keyed by its id. */
    public static void updateBook(Context context, BookInfo book) {
        ContentValues values = values(book);
        // The id is the key of the WHERE clause, not a value to change.
        values.remove("bookid");
        // A bean with nothing set besides its id writes nothing.
        if (values.size() > 0) {
            getDatabase(context).update("books", values, "bookid = ?", new String[]{book.bookid});
        }
    }

    public static void updateBooks(Context context, List<BookInfo> books) {
        SQLiteDatabase db = getDatabase(context);
        // The updates commit together; an exception from any of them skips
        // setTransactionSuccessful, so endTransaction rolls them all back.
        db.beginTransaction();
        try {
            for (BookInfo book : books) {
                updateBook(context, book);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Starts the book over: no current chapter, unread. */
    public static void resetBook(Context context, BookInfo book) {
        ContentValues values = new ContentValues();
        values.putNull("currentCatelogId");
        values.put("hasRead", 0);
        getDatabase(context).update("books", values, "bookid = ?", new String[]{book.bookid});
        // The bean is brought in line with the row, so the caller needn't reload it.
        book.currentCatelogId = null;
        book.hasRead = 0;
    }

    /** Deletes the books' records. */
    public static void deleteBooks(Context context, List<BookInfo> books) {
        for (BookInfo book : books) {
            // Only book rows go; their chapter rows stay in catelogs unless removeBooks or
            // clearCatelogs is also called.
            getDatabase(context).delete("books", "bookid = ?", new String[]{book.bookid});
        }
    }

    /** Removes the books' chapters. */
    public static void removeBooks(Context context, List<BookInfo> books) {
        for (BookInfo book : books) {
            // Only chapter rows go; the book rows stay.
            clearCatelogs(context, book.bookid);
        }
    }

    // ---- chapters ----

    public static CatelogInfo findCatelog(Context context, String bookId, String catelogId) {
        List<CatelogInfo> list = catelogs(context, "bookid = ? AND catelogid = ?", new String[]{bookId, catelogId}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static CatelogInfo queryCatelog(Context context, String bookId, String catelogId) {
        return findCatelog(context, bookId, catelogId);
    }

    /** The book's first chapter. */
    public static CatelogInfo findBookCatelog(Context context, String bookId) {
        // The seven-argument query takes no limit, so LIMIT rides on the order text; the lowest
        // seq is the first chapter.
        List<CatelogInfo> list = catelogs(context, "bookid = ?", new String[]{bookId}, "seq ASC LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The book's last chapter. */
    public static CatelogInfo queryLastCatelog(Context context, String bookId) {
        // The highest seq is the last chapter.
        List<CatelogInfo> list = catelogs(context, "bookid = ?", new String[]{bookId}, "seq DESC LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Writes the fields set on the chapter, keyed by book and chapter id. */
    public static void updateCatelog(Context context, CatelogInfo catelog) {
        ContentValues values = catelogValues(catelog);
        // currentPos is written only when above 0, so this method can't move a stored position
        // back to 0; saveReadPosition can.
        if (catelog.currentPos > 0) {
            values.put("currentPos", catelog.currentPos);
        }
        if (values.size() > 0) {
            getDatabase(context).update("catelogs", values, "bookid = ? AND catelogid = ?",
                    new String[]{catelog.bookid, catelog.catelogid});
        }
    }

    /** The chapter's fields that are set. */
    private static ContentValues catelogValues(CatelogInfo catelog) {
        ContentValues values = new ContentValues();
        // Null fields are left out, so an update keeps the stored value of each field the bean
        // doesn't set.
        putIfSet(values, "catelogname", catelog.catelogname);
        putIfSet(values, "path", catelog.path);
        putIfSet(values, "ispay", catelog.ispay);
        putIfSet(values, "isalreadypay", catelog.isalreadypay);
        putIfSet(values, "isdownload", catelog.isdownload);
        putIfSet(values, "isread", catelog.isread);
        return values;
    }

    public static void clearCatelogs(Context context, String bookId) {
        getDatabase(context).delete("catelogs", "bookid = ?", new String[]{bookId});
    }

    // ---- HTTP cache ----

    public static HttpCacheInfo getHttpCacheInfo(Context context, String key) {
        Cursor c = getDatabase(context).query("http_cache", new String[]{"response"}, "cachekey = ?",
                new String[]{key}, null, null, null);
        try {
            // No row for the key gives null; the finally block still closes the cursor on this
            // return.
            if (!c.moveToFirst()) {
                return null;
            }
            HttpCacheInfo info = new HttpCacheInfo();
            info.key = key;
            info.response = c.getString(0);
            return info;
        } finally {
            c.close();
        }
    }

    public static void putHttpCache(Context context, String key, String response) {
        ContentValues values = new ContentValues();
        values.put("cachekey", key);
        values.put("response", response);
        getDatabase(context).insertWithOnConflict("http_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---- rows ----

    private static ArrayList<BookInfo> books(Context context, String where, String[] args, String order) {
        ArrayList<BookInfo> list = new ArrayList<BookInfo>();
        // A null column list reads every column, so text and number can look up any of them by
        // name.
        Cursor c = getDatabase(context).query("books", null, where, args, null, null, order);
        try {
            while (c.moveToNext()) {
                BookInfo book = new BookInfo();
                book.bookid = text(c, "bookid");
                book.bookname = text(c, "bookname");
                book.author = text(c, "author");
                book.coverurl = text(c, "coverurl");
                book.currentCatelogId = text(c, "currentCatelogId");
                book.marketId = text(c, "marketId");
                book.payWay = text(c, "payWay");
                book.time = text(c, "time");
                book.bookfrom = number(c, "bookfrom");
                book.isUpdate = number(c, "isUpdate");
                book.isdefautbook = number(c, "isdefautbook");
                book.hasRead = number(c, "hasRead");
                book.payStatus = number(c, "payStatus");
                book.confirmStatus = number(c, "confirmStatus");
                book.payRemind = number(c, "payRemind");
                book.marketStatus = number(c, "marketStatus");
                book.isShelf = number(c, "isShelf");
                list.add(book);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static List<CatelogInfo> catelogs(Context context, String where, String[] args, String order) {
        List<CatelogInfo> list = new ArrayList<CatelogInfo>();
        Cursor c = getDatabase(context).query("catelogs", null, where, args, null, null, order);
        try {
            while (c.moveToNext()) {
                CatelogInfo info = new CatelogInfo(text(c, "bookid"), text(c, "catelogid"));
                info.catelogname = text(c, "catelogname");
                info.path = text(c, "path");
                info.ispay = text(c, "ispay");
                info.isalreadypay = text(c, "isalreadypay");
                info.isdownload = text(c, "isdownload");
                info.isread = text(c, "isread");
                // currentPos is INTEGER DEFAULT 0, so a row stored without one reads back as 0.
                info.currentPos = c.getLong(c.getColumnIndex("currentPos"));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static ContentValues values(BookInfo book) {
        ContentValues values = new ContentValues();
        // These arrays line up with BOOK_TEXT and BOOK_INT by index, so a field added to one must
        // go at the same place in the other.
        String[] texts = {book.bookid, book.bookname, book.author, book.coverurl, book.currentCatelogId,
                book.marketId, book.payWay, book.time};
        int[] numbers = {book.bookfrom, book.isUpdate, book.isdefautbook, book.hasRead, book.payStatus,
                book.confirmStatus, book.payRemind, book.marketStatus, book.isShelf};
        for (int i = 0; i < texts.length; i++) {
            putIfSet(values, BOOK_TEXT[i], texts[i]);
        }
        for (int i = 0; i < numbers.length; i++) {
            // -1 marks an unset number; any other value, 0 included, is written. E.g. hasRead 0 is
            // stored, hasRead -1 is skipped.
            if (numbers[i] != -1) {
                values.put(BOOK_INT[i], numbers[i]);
            }
        }
        return values;
    }

    private static void putIfSet(ContentValues values, String column, String value) {
        if (value != null) {
            values.put(column, value);
        }
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    private static int number(Cursor c, String column) {
        return c.getInt(c.getColumnIndex(column));
    }

    /** Stores the chapter, replacing any record of it. */
    public static void addCatelog(Context context, CatelogInfo catelog) {
        ContentValues values = catelogValues(catelog);
        // The key columns and currentPos are put whatever the bean sets, so the insert always
        // carries a full key and a position.
        values.put("bookid", catelog.bookid);
        values.put("catelogid", catelog.catelogid);
        values.put("currentPos", catelog.currentPos);
        // Every chapter stored here gets seq 0; between chapters of equal seq, besideCatelog finds
        // none next to or before another.
        values.put("seq", 0);
        getDatabase(context).insertWithOnConflict("catelogs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The book's chapters in reading order. */
    public static List<CatelogInfo> queryCatelogs(Context context, String bookId) {
        return catelogs(context, "bookid = ?", new String[]{bookId}, "seq ASC");
    }

    /** Where the reader stands: the chapter's position, and the chapter as the book's current one; the book is read. */
    public static void saveReadPosition(Context context, String bookId, String catelogId, long pos) {
        ContentValues values = new ContentValues();
        // The two updates run without a transaction; a missing chapter row changes nothing, but
        // the book row is still updated.
        values.put("currentPos", pos);
        getDatabase(context).update("catelogs", values, "bookid = ? AND catelogid = ?", new String[]{bookId, catelogId});
        values = new ContentValues();
        values.put("currentCatelogId", catelogId);
        // hasRead 1 puts the book among the first in queryBookListByRead.
        values.put("hasRead", 1);
        getDatabase(context).update("books", values, "bookid = ?", new String[]{bookId});
    }

    /** The shelf's books whose name or author holds the keyword. */
    public static List<BookInfo> searchLocalBooks(Context context, String keyword) {
        // % and _ in the keyword act as LIKE wildcards; the pattern is bound as an argument twice,
        // once for name and once for author.
        String like = "%" + keyword + "%";
        return books(context, SHELF + " AND (bookname LIKE ? OR author LIKE ?)", new String[]{like, like}, null);
    }

    /** The shelf's books, the latest put on the shelf first. */
    public static ArrayList<BookInfo> getShelfBooks(Context context) {
        return queryAllBooks(context);
    }

    /** The book's chapter of that id; none when there is no id. */
    public static CatelogInfo getCatelogInfo(Context context, String bookId, String catelogId) {
        // A null id gives null without a query.
        return catelogId == null ? null : findCatelog(context, bookId, catelogId);
    }

    /** Deletes the book's chapter records. */
    public static void deleteBookRecords(Context context, String bookId) {
        clearCatelogs(context, bookId);
    }

    /** Deletes the book's record. */
    public static void deleteBook(Context context, String bookId) {
        getDatabase(context).delete("books", "bookid = ?", new String[]{bookId});
    }

    /** All stored books, on the shelf or not, the latest stored first. */
    public static ArrayList<BookInfo> getAllBooks(Context context) {
        // No where clause, so books on the shelf and off it alike.
        return books(context, null, null, "shelfTime DESC");
    }

    /** The chapter after that one in reading order; none after the last. */
    public static CatelogInfo getNextCatelog(Context context, String bookId, String catelogId) {
        return besideCatelog(context, bookId, catelogId, ">", "ASC");
    }

    /** The chapter before that one in reading order; none before the first. */
    public static CatelogInfo getPreviousCatelog(Context context, String bookId, String catelogId) {
        return besideCatelog(context, bookId, catelogId, "<", "DESC");
    }

    private static CatelogInfo besideCatelog(Context context, String bookId, String catelogId, String side, String order) {
        // The subquery finds the chapter's seq; side picks later or earlier and order takes the
        // nearest. E.g. seqs 1, 2, 3 with the chapter at 2: "> ASC" gives 3, "< DESC" gives 1. An
        // unknown chapter id makes the subquery NULL, so nothing matches and the result is null.
        List<CatelogInfo> list = catelogs(context, "bookid = ? AND seq " + side
                + " (SELECT seq FROM catelogs WHERE bookid = ? AND catelogid = ?)",
                new String[]{bookId, bookId, catelogId}, "seq " + order + " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** A book is invalid when it is stored without any chapter, so it can't be read. */
    public static boolean isBookInvalid(Context context, String bookId) {
        // A book that isn't stored at all doesn't count as invalid; only a stored book with no
        // chapter row does.
        return queryBook(context, bookId) != null && findBookCatelog(context, bookId) == null;
    }

    public static ArrayList<CatelogInfo> getCatelogList(Context context, String bookId) {
        return new ArrayList<CatelogInfo>(queryCatelogs(context, bookId));
    }
}
