/*
 * Gives SDK callers book operations: local lookups, chapter lists, a server-side status refresh,
 * deletion, and downloading and reading chapter content. The static methods work only through the
 * database helper and the network API; the download methods (prepareContent, getContent,
 * openContent) also call the preparation service in `service`, which exists only after bind has
 * reached onServiceConnected, and they cast the context to Activity. getContent resolves the book
 * (stored or fetched), the chapter id and the neighbour chosen by the load direction, then either
 * reads content already on disk or asks the service to load it, reporting through the callback.
 * The reading position is saved to the database whenever content is delivered.
 */
package cn.tormedex.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.dz.mfxsydb.R;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.MakeUp231BeanInfo;
import com.tormedex.bean.ShelfBookUpdateBean;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.service.BookCatalogHelper;
import com.tormedex.service.PerpareDataService;
import com.tormedex.service.ServiceLoadCallback;
import com.tormedex.service.ShelfLoadTask;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.FileUtils;
import com.iss.view.common.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图书相关的服务类
 */
public class AkBookService {
    private static final String TAG = "_AkBookService_";

    private Context context;

    /**
     * Null until onServiceConnected and again after a disconnect; prepareContent and getContent
     * use it without a check, so they need a completed bind.
     */
    public PerpareDataService service;
    private ServiceConnection connection;
    /**
     * True only from onServiceConnected until a disconnect or unbind.
     */
    private boolean bound = false;

    public AkBookService(Context context) {
        this.context = context;
    }

    private static void log(String msg) {
        alog.logMessage(TAG + msg);
    }

    /**
     * 根据图书ID，获取本地图书
     *
     * @param bid 图书ID
     * @return 图书详情
     */
    public static AkBookInfo getBook(Context context, String bid) {
        log("getBook,bid:" + bid);
        // Returns null when the book is not stored, because the converter maps null to null.
        BookInfo bean = BookDbHelper.queryBook(context, bid);
        return AkBookConverter.toAkBookInfo(bean);
    }

    /**
     * 是否绑定服务
     *
     * @return 是否绑定服务
     */
    public boolean isBound() {
        return bound;
    }

    /**
     * 绑定服务，请添加写错误回调
     *
     * @param callback 校验回调
     */
    public void bind(final AkBookCallback callback) {
        log("bind");

        if (null != context) {
            // The connection reports onResult(0, 1, ...) when the service connects and onFail when
            // it drops; with a null context nothing is bound and the callback is never called.
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder binder) {
                    service = ((PerpareDataService.LocalBinder) binder).getService();
                    if (null != callback) {
                        callback.onResult(0, 1, "启动服务成功");
                    }
                    // bound is set after the callback returns, so isBound() called from inside
                    // onResult still reads false.
                    bound = true;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    service = null;
                    if (null != callback) {
                        callback.onFail(0, "启动服务失败");
                    }
                    bound = false;
                }
            };

            Intent intent = new Intent(context, PerpareDataService.class);
            // Binding is asynchronous: this returns before onServiceConnected runs, and
            // BIND_AUTO_CREATE starts the service if needed.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 解除绑定
     */
    public void unbind() {
        log("unbind");

        // Unbinds only when a connection was made; bound is cleared either way and the connection
        // object is kept.
        if (null != connection && null != context) {
            context.unbindService(connection);
        }

        bound = false;
    }

    /**
     * 活动内使用，建议在内容界面下载章节
     *
     * @param bid  图书ID
     * @param cid  章节ID
     * @param load 加载方向 2下一章 3上一章 其他为当前章
     */
    public void prepareContent(String bid, String cid, int load) {
        log("contentPrepare,bid:" + bid + " cid:" + cid + " action:" + load);

        // An empty book or chapter id makes the call do nothing.
        if (!TextUtils.isEmpty(bid) && !TextUtils.isEmpty(cid)) {
            BookInfo book = BookDbHelper.queryBook(context, bid);

            CatelogInfo catelog;
            String location;
            // Load direction mapping: 2 takes the next chapter with location "1", 3 the previous
            // with "2", any other value the given chapter with "3"; location goes into the
            // ShelfLoadTask.
            switch (load) {
                case 2:
                    catelog = BookDbHelper.getNextCatelog(context, bid, cid);
                    location = "1";
                    break;
                case 3:
                    catelog = BookDbHelper.getPreviousCatelog(context, bid, cid);
                    location = "2";
                    break;
                default:
                    catelog = BookDbHelper.findCatelog(context, bid, cid);
                    location = "3";
                    break;
            }
            // The chapter is prepared only when the lookup found one; the book-level prepare below
            // runs either way.
            if (catelog != null) {
                // The cast requires the context given to the constructor to be an Activity,
                // otherwise ClassCastException is thrown.
                service.prepareChapter(book, catelog, ((Activity) context));
            }

            ShelfLoadTask optBean = new ShelfLoadTask(location, book);
            optBean.pageName = context.getClass().getSimpleName();
            // The page name of the context's class and source type "10" tag the task, the same as
            // in getContent.
            optBean.sourceType = "10";

            service.prepareBook(book, ServiceLoadCallback.create(service), ((Activity) context), optBean);
        }
    }

    /**
     * 下载并打开内容
     *
     * @param bid        图书ID
     * @param cid        章节ID
     * @param load       加载方向 2下一章 3上一章 其他为当前章
     * @param callback 回调
     */
    public void openContent(String bid, String cid, int load, final AkBookCallback callback) {
        getContent(bid, cid, load, new AkBookCallback() {
            @Override
            public void onResult(int begin, int total, Object obj) {
                // Only the final result (total 1 with an AkBookInfo) opens the reader; the
                // onResult(0, 0, null) start notice and a null content result are dropped, and the
                // caller's callback only ever hears failures.
                if (1 == total && null != obj && obj instanceof AkBookInfo) {
                    AkBookInfo akBook = (AkBookInfo) obj;

                    // Opens at the chapter the content was loaded for, falling back to the
                    // book-level chapter lookup that getCatelogIdFirst also uses.
                    CatelogInfo catalog = BookDbHelper.findCatelog(context, akBook.bookId, akBook.cId);
                    if (null == catalog) {
                        catalog = BookDbHelper.findBookCatelog(context, akBook.bookId);
                    }

                    // One of the two lookups must return a chapter, as its currentPos is read
                    // directly.
                    ReaderUtils.openBook(context, catalog, catalog.currentPos);
                }
            }

            @Override
            public void onFail(int begin, String info) {
                callback.onFail(begin, info);
            }
        });
    }

    /**
     * 下载并获取内容
     *
     * @param bid        图书ID
     * @param cid        章节ID
     * @param load       加载方向
     * @param callback 回调
     */
    public void getContent(String bid, String cid, final int load, final AkBookCallback callback) {
        log("getContent,bid:" + bid + " cid:" + cid + " action:" + load);

        // Early failures all use begin 0 and a message; an empty book id fails before any lookup.
        if (TextUtils.isEmpty(bid)) {
            callback.onFail(0, "图书id不能为空");
            return;
        }

        final BookInfo bookInfo;
        BookInfo tmpBook = BookDbHelper.queryBook(context, bid);
        // A stored copy is used only when it exists and is not flagged invalid; otherwise
        // fetchBook downloads book info and catalog and returns the re-read record, and null there
        // ends in failure.
        boolean useless = BookDbHelper.isBookInvalid(context, bid);
        if (null != tmpBook && !useless) {
            bookInfo = tmpBook;
        } else {
            bookInfo = fetchBook(context, bid);
            if (bookInfo == null) {
                callback.onFail(0, "获取失败");
                return;
            }
        }

        // An empty chapter id is filled from the book's saved current chapter, else from the
        // book-level chapter lookup. For example cid "" with currentCatelogId "c7" continues as
        // "c7"; if both give nothing the call fails next.
        if (TextUtils.isEmpty(cid)) {
            if (!TextUtils.isEmpty(bookInfo.currentCatelogId)) {
                cid = bookInfo.currentCatelogId;
            } else {
                CatelogInfo catelogInit = BookDbHelper.findBookCatelog(context, bid);
                if (catelogInit != null) {
                    cid = catelogInit.catelogid;
                }
            }
        }

        if (TextUtils.isEmpty(cid)) {
            callback.onFail(0, "章节id不能为空");
            return;
        }

        final CatelogInfo catelog;
        String location;
        // Same direction mapping as prepareContent: 2 next, 3 previous, else the given chapter.
        switch (load) {
            case 2:
                catelog = BookDbHelper.getNextCatelog(context, bid, cid);
                location = "1";
                break;
            case 3:
                catelog = BookDbHelper.getPreviousCatelog(context, bid, cid);
                location = "2";
                break;
            default:
                catelog = BookDbHelper.findCatelog(context, bid, cid);
                location = "3";
                break;
        }

        if (catelog != null) {
            // Changed only in memory here; the database copy is written by saveCurrentCatelog once
            // content is delivered.
            bookInfo.currentCatelogId = catelog.catelogid;

            // Fast path for chapters already available: with ispay "0" the disk is read only when
            // the limit confirm status is not 1 and the reader mask for this book is off; other
            // ispay values read directly. A null read falls through to the service load.
            if (catelog.isAvailable()) {
                if ("0".equals(catelog.ispay)) {
                    if (bookInfo.getLimitConfirmStatus() != 1 && !ReaderUtils.readMask(context, bid)) {
                        AkBookInfo akBookInfo = loadChapterContent(bookInfo, catelog);
                        if (akBookInfo != null) {
                            saveCurrentCatelog(context, bid, catelog.catelogid);
                            callback.onResult(0, 1, akBookInfo);
                            return;
                        }
                    }

                } else {
                    AkBookInfo akBookInfo = loadChapterContent(bookInfo, catelog);
                    if (akBookInfo != null) {
                        saveCurrentCatelog(context, bid, catelog.catelogid);
                        callback.onResult(0, 1, akBookInfo);
                        return;
                    }
                }

            }
            ShelfLoadTask optBean = new ShelfLoadTask(location, bookInfo);
            optBean.pageName = context.getClass().getSimpleName();
            optBean.sourceType = "10";

            // Service path: onStart reports onResult(0, 0, null) as a start notice, then onFinish,
            // or onLoadFail with data on disk, saves the position and reports total 1 with
            // whatever loadChapterContent returns, which can be null; onLoadFail without data
            // passes the message to onFail.
            service.loadChapter(bookInfo, catelog, optBean,
                    new PerpareDataService.LoadCallback(2, (Activity) context) {
                        @Override
                        public void onStart() {
                            callback.onResult(0, 0, null);
                        }

                        @Override
                        public void onFinish() {
                            saveCurrentCatelog(context, bid, catelog.catelogid);
                            AkBookInfo akBookInfo = loadChapterContent(bookInfo, catelog);
                            callback.onResult(0, 1, akBookInfo);
                        }

                        @Override
                        public void onLoadFail(String message, boolean hasdata) {
                            if (hasdata) {
                                saveCurrentCatelog(context, bid, catelog.catelogid);
                                AkBookInfo akBookInfo = loadChapterContent(bookInfo, catelog);
                                callback.onResult(0, 1, akBookInfo);
                            } else {
                                callback.onFail(0, message);
                            }
                        }
                    });
        } else {
            // No chapter in the requested direction, for example load 2 on a chapter for which
            // catelogIsLast is true.
            callback.onFail(0, "没有章节");
        }
    }

    /**
     * 读取当前内容，章节仍在下载时等待
     */
    private AkBookInfo loadChapterContent(BookInfo bookInfo, CatelogInfo catelog) {
        AkBookInfo akBookInfo = null;

        if (catelog != null) {
            // Re-reads the chapter so the download state is current rather than the one captured
            // by the caller.
            catelog = BookDbHelper.findCatelog(context, catelog.bookid, catelog.catelogid);
            do {
                String content = null;
                // isdownload "-1" is polled every 200 ms, re-reading the chapter each time; the
                // loop blocks the calling thread with no time limit and ends when the state
                // changes or the chapter can no longer be found.
                if (!"-1".equals(catelog.isdownload)) {

                    // Content is read only for state "0" with the file present; any other state
                    // returns null.
                    if ("0".equals(catelog.isdownload)) {
                        File file = new File(catelog.path);
                        if (file.exists()) {
                            try {
                                // The chapter is marked isread "0" and saved before its file is
                                // read; an exception in either is printed and leaves content null.
                                catelog.isread = "0";
                                BookDbHelper.updateCatelog(context, catelog);
                                content = FileUtils.readFile(catelog.path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // An empty file gives null, the same as a missing one.
                    if (!TextUtils.isEmpty(content)) {
                        akBookInfo = AkBookConverter.toAkBookInfo(bookInfo);
                        // The converter sets cId from the book's current chapter, so it is
                        // overwritten with this chapter's id.
                        akBookInfo.cId = catelog.catelogid;
                        akBookInfo.cName = catelog.catelogname;
                        akBookInfo.cContent = content;
                    }
                    return akBookInfo;
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        alog.logException(e);
                    }
                    catelog = BookDbHelper.findCatelog(context, catelog.bookid, catelog.catelogid);
                }
            } while (catelog != null);

        }
        return akBookInfo;
    }

    /**
     * 读取书籍列表的最新数据
     *
     * @param context 上下文
     * @param books   书籍列表
     * @return 书籍状态列表
     */
    public static String updateBookStatus(Context context, ArrayList<AkBookInfo> books) {
        log("updateCount,books:" + books);
        JSONArray result = new JSONArray();

        // Builds the comma-separated request string: each stored book adds its id, "-def" when
        // isdefautbook is 2, and ":" plus its last chapter id when one exists. Example: book A
        // (isdefautbook 2, last chapter 9) and book B (no chapters) give "A-def:9,B,", trimmed to
        // "A-def:9,B".
        String bookIds = "";
        if (null != books && books.size() > 0) {

            for (AkBookInfo akBookInfo : books) {
                String bid = akBookInfo.bookId;
                BookInfo tmpBookInfo = BookDbHelper.queryBook(context, bid);
                if (null == tmpBookInfo) {
                    // Books not in the database add nothing to the request.
                    continue;
                }
                bookIds = bookIds + bid;
                if (2 == tmpBookInfo.isdefautbook) {
                    bookIds = bookIds + "-def";
                }
                CatelogInfo latestCatalog = null;
                try {
                    latestCatalog = BookDbHelper.queryLastCatelog(context, bid);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed last-chapter lookup stops the loop. Entries built so far, this
                    // book's without its chapter, are still sent.
                    bookIds = bookIds + ",";
                    break;
                }
                if (null != latestCatalog) {
                    bookIds = bookIds + ":" + latestCatalog.catelogid;
                }
                bookIds = bookIds + ",";
            }
        }

        // Every appended entry ends in a comma, including the one added before the break, so
        // removing the last character leaves a list without a trailing comma.
        if (!"".equals(bookIds)) {
            bookIds = bookIds.substring(0, bookIds.length() - 1);
        }

        if (!TextUtils.isEmpty(bookIds)) {
            try {
                MakeUp231BeanInfo userShelfBookListBeanInfo = GiftTaskApi.getInstance(context).getShelfBookUpdate(bookIds);
                if (null != userShelfBookListBeanInfo) {
                    // The status list is read only when the public bean reports status "0" and the
                    // update bean is present; otherwise the result stays empty.
                    if (null != userShelfBookListBeanInfo.publicBean
                            && "0".equals(userShelfBookListBeanInfo.publicBean.getStatus())
                            && null != userShelfBookListBeanInfo.shelfBookUpdateBean) {
                        List<ShelfBookUpdateBean.ShelfBookStatus> shelfBookStatus =
                                userShelfBookListBeanInfo.shelfBookUpdateBean.shelfBookStatus;
                        if (shelfBookStatus != null) {
                            if (shelfBookStatus.size() > 0) {
                                Iterator iterator = shelfBookStatus.iterator();
                                while (iterator.hasNext()) {
                                    ShelfBookUpdateBean.ShelfBookStatus shelfBook =
                                            (ShelfBookUpdateBean.ShelfBookStatus) iterator.next();
                                    JSONObject item = new JSONObject();
                                    BookInfo bookInfo = BookDbHelper.queryBook(context, shelfBook.bookid);
                                    // Books with isUpdate 3 are skipped; getChapterList sets 3
                                    // while it refreshes that book's catalog from the network.
                                    if (bookInfo != null && 3 != bookInfo.isUpdate) {
                                        // A new partial record with the book id, pay status and
                                        // market id, plus the changed fields, is written instead
                                        // of the stored one.
                                        BookInfo newBookInfo = new BookInfo();
                                        newBookInfo.bookid = bookInfo.bookid;
                                        newBookInfo.payStatus = bookInfo.payStatus;
                                        newBookInfo.marketId = bookInfo.marketId;
                                        // newChapter 0 sets isUpdate to 2, the value that makes
                                        // getChapterList with region 1 refresh the catalog;
                                        // otherwise isUpdate stays as a new BookInfo holds it.
                                        if (shelfBook.newChapter == 0) {
                                            newBookInfo.isUpdate = 2;
                                        }
                                        // Pay status is reset to 1 when the stored market status
                                        // is 5 or 3 and the server's is neither. Example: stored
                                        // 3, server 1 gives 1; stored 3, server 5 keeps the stored
                                        // pay status.
                                        if (5 != shelfBook.marketStatus && 3 != shelfBook.marketStatus
                                                && (5 == bookInfo.marketStatus || 3 == bookInfo.marketStatus)) {
                                            newBookInfo.payStatus = 1;
                                        }
                                        newBookInfo.marketStatus = shelfBook.marketStatus;
                                        if (!TextUtils.isEmpty(shelfBook.marketId)) {
                                            newBookInfo.marketId = shelfBook.marketId;
                                        }

                                        BookDbHelper.updateBook(context, newBookInfo);

                                        item.put("bookId", newBookInfo.bookid);
                                        // Each entry records the time of this refresh in epoch
                                        // milliseconds.
                                        item.put("updateTime", System.currentTimeMillis());
                                        item.put("isUpdate", newBookInfo.isUpdate);
                                        result.put(item);
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure in the request or parsing is logged, and the entries put before it
                // are still returned.
                alog.logException(e);
            }
        }

        // Returns a JSON array text, "[]" when no book qualified.
        return result.toString();
    }

    /**
     * 获取本地所有图书
     */
    public static ArrayList<AkBookInfo> getAllBooks(Context context) {
        log("getAllBooks");
        ArrayList<BookInfo> array = BookDbHelper.getAllBooks(context);
        ArrayList<AkBookInfo> result = new ArrayList<AkBookInfo>();
        // Null records are skipped, so the result can be shorter than the stored list.
        for (BookInfo bookInfo : array) {
            if (null != bookInfo) {
                AkBookInfo akBookInfo = AkBookConverter.toAkBookInfo(bookInfo);
                result.add(akBookInfo);
            }
        }
        return result;
    }

    /**
     * 解析图书
     *
     * @param bid 图书ID
     * @return 图书实体
     */
    private static synchronized BookInfo fetchBook(Context context, String bid) {
        // Synchronized on the class, so concurrent fetches from any instance run one at a time.
        // Keeps the stored isdefautbook or uses 1, requests book info, shows a toast when market
        // status is 2 or 10, creates a record for an unknown book, downloads the chapter list from
        // start id "0" and saves the catalog; the result is whatever the database then holds, or
        // null on any exception.
        BookInfo result = null;
        if (null != context && !TextUtils.isEmpty(bid)) {
            try {
                int isDefaultBook = 1;

                // 检查本地是否有
                BookInfo book = BookDbHelper.queryBook(context, bid);
                if (book != null) {
                    // 保持之前的
                    isDefaultBook = book.isdefautbook;
                }

                BookInfoResBeanInfo bookInfoResBeanInfo =
                        GiftTaskApi.getInstance(context).getBookInfo(bid, "", isDefaultBook);

                if (bookInfoResBeanInfo != null) {
                    BookInfoResBeanInfo.BookDetailInfoResBean bookInfoBean = bookInfoResBeanInfo.getBookInfoBean().getBookDetailInfoResBean();
                    if (bookInfoBean != null && (!TextUtils.isEmpty(bookInfoBean.getBookId()))) {

                        switch (bookInfoBean.getMarketStatus()) {
                            case 2:
                            case 10:
                                ToastUtils.show(context, context.getString(R.string.book_down_shelf), Toast.LENGTH_SHORT);
                                break;
                            default:
                                break;
                        }
                        if (book == null) {
                            book = new BookInfo();
                            book.bookid = bid;
                            book.isdefautbook = isDefaultBook;
                            // Recharge parameters come from the server response only for a newly
                            // created record.
                            book.setRechargeParams(bookInfoBean.getRealPayWay(), bookInfoBean.getPayTips());
                        }

                        // 获取目录
                        List<BookInfoResBeanInfo.ChapterInfo> chapters = GiftTaskApi.getInstance(context)
                                .loadChapters(book, bookInfoBean.getMarketId(), "", "0", "", "").getChapterInfoList();
                        List<BookInfoResBeanInfo.ChapterInfo> chapterInfos = new ArrayList<>();
                        chapterInfos.addAll(chapters);
                        BookCatalogHelper.saveCatalog(context, chapterInfos, bookInfoBean, true, null);
                    }

                }

            } catch (Exception e) {
                alog.logException(e);
                return null;
            }

            result = BookDbHelper.queryBook(context, bid);
        }
        return result;
    }

    /**
     * 保存当前读到的信息
     */
    private void saveCurrentCatelog(Context context, String bookid, String catelogId) {
        // Writes only a partial record with id and current chapter, and only for a book already
        // stored.
        if (null != context && !TextUtils.isEmpty(bookid) && !TextUtils.isEmpty(catelogId)) {
            BookInfo currentBook = BookDbHelper.queryBook(context, bookid);
            if (null != currentBook) {
                BookInfo bookInfoCache = new BookInfo();
                bookInfoCache.bookid = bookid;
                bookInfoCache.currentCatelogId = catelogId;
                BookDbHelper.updateBook(context, bookInfoCache);
            }
        }
    }

    /**
     * 获取目录
     *
     * @param bid    图书ID
     * @param region 1，图书有更新时先从网络刷新目录；2，总是先从网络刷新目录
     * @return 目录列表
     */
    public static AkChapterInfo[] getChapterList(Context context, String bid, int region) {
        log("getChapterList,bid:" + bid);
        AkChapterInfo[] result = null;

        if (null != context && !TextUtils.isEmpty(bid)) {

            BookInfo bookInfo = BookDbHelper.queryBook(context, bid);
            // && binds tighter than ||, so this is (region 1 and the stored book has isUpdate 2)
            // or region 2. Example: region 1 with isUpdate 1 skips the refresh; region 2 always
            // refreshes, stored or not.
            boolean isUp = 1 == region &&
                    (null != bookInfo && 2 == bookInfo.isUpdate)
                    || 2 == region;
            if (isUp) {
                BookInfo bi = new BookInfo();
                bi.bookid = bid;
                try {
                    // isUpdate 3 marks a refresh in progress, which makes updateBookStatus skip
                    // this book; after the try it is set to 1 whether or not the refresh
                    // succeeded.
                    bi.isUpdate = 3;
                    BookDbHelper.updateBook(context, bi);

                    BookInfoResBeanInfo bookInfoResBeanInfo =
                            GiftTaskApi.getInstance(context).getBookInfo(bid, "", 1);
                    if (null != bookInfoResBeanInfo) {
                        if (bookInfoResBeanInfo != null && bookInfoResBeanInfo.getBookInfoBean() != null &&
                                bookInfoResBeanInfo.getBookInfoBean().getBookDetailInfoResBean() != null) {
                            switch (bookInfoResBeanInfo.getBookInfoBean().getBookDetailInfoResBean().getMarketStatus()) {
                                case 2:
                                case 10:
                                    ToastUtils.show(context, context.getString(R.string.book_down_shelf), Toast.LENGTH_SHORT);
                                    break;
                                default:
                                    break;
                            }
                        }

                        BookInfoResBeanInfo.BookDetailInfoResBean bookDetailInfoResBean = bookInfoResBeanInfo.getBookInfoBean().getBookDetailInfoResBean();

                        String code = bookDetailInfoResBean.getMarketId();
                        String label = "";
                        String startChapterId = "0";
                        String order = "";
                        // Saved with the flag false, where fetchBook passes true.
                        BookCatalogHelper.saveCatalog(context,
                                GiftTaskApi.getInstance(context).loadChapters(bookInfo, code, label, startChapterId, order, "").getChapterInfoList(),
                                bookDetailInfoResBean, false, null);
                    }

                } catch (Exception e) {
                    alog.logException(e);
                }
                bi.isUpdate = 1;
                BookDbHelper.updateBook(context, bi);
            }

            // Chapters are converted in database order; a null or empty list returns null, not an
            // empty array.
            ArrayList<CatelogInfo> cataloglist = BookDbHelper.getCatelogList(context, bid);
            if (cataloglist != null) {

                if (!cataloglist.isEmpty()) {
                    int size = cataloglist.size();
                    result = new AkChapterInfo[size];

                    for (int i = 0; i < size; i++) {
                        result[i] = AkBookConverter.toChapterInfo(cataloglist.get(i));
                    }
                }

            }
        }

        return result;
    }

    /**
     * 删除图书
     */
    public static void delBook(Context context, String bid) {
        log("delBook,bid:" + bid);
        BookInfo bookInfo = null;
        if (!TextUtils.isEmpty(bid)) {
            bookInfo = BookDbHelper.queryBook(context, bid);
        }

        // Chapters are cleared before the book record is deleted; an unknown or empty id does
        // nothing.
        if (null != bookInfo) {
            BookDbHelper.clearCatelogs(context, bookInfo.bookid);
            BookDbHelper.deleteBook(context, bookInfo.bookid);
        }
    }

    /**
     * 获取最新章节id
     */
    public String getCatelogIdLast(String bid) {
        log("getCatelogIdLast,bid:" + bid);
        // Returns "" when the book has no chapters or the lookup throws.
        String cid = "";

        try {
            CatelogInfo catelogInfo = BookDbHelper.queryLastCatelog(context, bid);
            cid = catelogInfo == null ? "" : catelogInfo.catelogid;
        } catch (Exception e) {
            alog.logException(e);
        }
        return cid;
    }

    /**
     * 获取最旧章节id
     */
    public String getCatelogIdFirst(String bid) {
        log("getCatelogIdFirst,bid:" + bid);
        // Same as getCatelogIdLast but from the book-level chapter lookup.
        String cid = "";

        try {
            CatelogInfo catelogInfo = BookDbHelper.findBookCatelog(context, bid);
            cid = catelogInfo == null ? "" : catelogInfo.catelogid;
        } catch (Exception e) {
            alog.logException(e);
        }
        return cid;
    }

    /**
     * 章节是否是最后一章
     */
    public boolean catelogIsLast(String bid, String cid) {
        log("catelogIsLast,bid:" + bid + " cid:" + cid);
        // Defaults to true, so a lookup that throws reports the chapter as last.
        boolean isLast = true;
        try {
            isLast = null == BookDbHelper.getNextCatelog(context, bid, cid);
        } catch (Exception e) {
        }
        return isLast;
    }

    /**
     * 章节是否是第一章
     */
    public boolean catelogIsFirst(String bid, String cid) {
        log("catelogIsFirst,bid:" + bid + " cid:" + cid);

        // As in catelogIsLast, a thrown lookup reports true.
        boolean isFirst = true;
        try {
            isFirst = null == BookDbHelper.getPreviousCatelog(context, bid, cid);
        } catch (Exception e) {
        }
        return isFirst;
    }

}
