/*
 * Drives the bookshelf screen from the local book database and the server. ShelfLoadTask reads
 * books in the saved sort order through getShelfBooks, which carries over the adapter's checked
 * and highlight flags. ShelfUpdateTask fetches update status and hands it to handleBookUpdate,
 * which rewrites book flags, pay data and saved URLs. Results leave through the view or through
 * EventBusUtils messages carrying a type and tag, and several helpers do their database work on
 * TaskExecutor. The update and notification tasks are held in fields, so starting a new one
 * cancels the previous one.
 */
package app.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import app.shelf.BookShelfAdapter2;
import app.network.TaskExecutor;
import app.view.ShelfView;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.HttpCacheInfo;
import com.tormedex.bean.MakeUp231BeanInfo;
import com.tormedex.bean.ShelfBookUpdateBean;
import com.tormedex.event.EventBusUtils;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.AbsNetAsyncTask;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.net.NotificationUpdateTask;
import com.tormedex.pay.mapping.UtilDalreren;
import com.tormedex.service.CatelogService;
import com.tormedex.utils.BehaviorLogUtils;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.FileUtils;
import com.tormedex.utils.PreferenceUtil;
import com.iss.view.common.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * presenter为ui管业务的使用者
 */
public class ShelfPresenterImpl implements ShelfPresenter {
    private final String tag = "MainShelfPresenterImpl";
    private Activity activity;
    private ShelfView view;
    /**
     * Held so updateNotification can cancel a running instance before starting another; the local
     * variable of the same name in resetUpdateStatus is separate.
     */
    public NotificationUpdateTask notificationTask;
    /**
     * 更新书籍信息和处理price，status的task
     */
    private ShelfUpdateTask shelfUpdateTask;

    public ShelfPresenterImpl(Activity activity, ShelfView view) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * Removes a book's downloaded content, stored under the .ishugui/books directory of external
     * storage at a path named by the book id.
     */
    private void deleteBookFile(String bookId) {
        File file = new File(Environment.getExternalStorageDirectory() + "/.ishugui/books/" + bookId);
        FileUtils.deleteFile(file.getAbsolutePath());
    }


    /**
     * Maps sort ids to queries: "0" reads all books, "1" sorts by the "time" column, "2" sorts by
     * reading. Any other id, null included, returns null.
     */
    public List<BookInfo> getBooksBySort(Context context, String sortId) {
        List<BookInfo> list = null;
        if (TextUtils.equals(sortId, "0")) {// 上架时间排序
            list = BookDbHelper.queryAllBooks(context);
        } else if (TextUtils.equals(sortId, "1")) {// 更新时间排序
            list = BookDbHelper.queryBookListBySort(context, "time");
        } else if (TextUtils.equals(sortId, "2")) {// 最近阅读排序
            list = BookDbHelper.queryBookListByRead(context);
        }
        return list;
    }

    /**
     * 按排序类型获取所有的书 bookInfos，并保留adapter中书籍的选中状态
     */
    public synchronized List<BookInfo> getShelfBooks(Context context, String sortId, final BookShelfAdapter2 adapter) {
        // Opens a database session; endSession below closes it with the id read here.
        BookDbHelper.attach(this);
        long currentSessionId = BookDbHelper.getSessionId();
        List<BookInfo> list = null;
        boolean blnRedo = false;
        list = getBooksBySort(context, sortId);
        // Books with bookfrom 2 whose current chapter file has gone missing are reset and lose
        // their catalog rows. That makes the list read above stale, so it is reread once.
        if (list != null && list.size() > 0) {
            for (BookInfo bookInfo : list) {
                if (bookInfo.bookfrom == 2) {
                    CatelogInfo catelogInfo = BookDbHelper.queryCatelog(context, bookInfo.bookid, bookInfo.currentCatelogId);
                    if (catelogInfo != null && !TextUtils.isEmpty(catelogInfo.path) && !(new File(catelogInfo.path).exists())) {
                        blnRedo = true;
                        BookDbHelper.resetBook(context, bookInfo);
                        BookDbHelper.clearCatelogs(context, bookInfo.bookid);
                    }
                }
            }
        }

        if (blnRedo) {
            list = getBooksBySort(context, sortId);
        }

        // Keeps selection across reloads: each database book is matched to an adapter book by
        // bookid and takes its checked and highlight flags. The scan is linear per book, so 40
        // database books against 40 adapter books cost up to 1600 comparisons.
        if (adapter != null && adapter.getBooks() != null && adapter.getBooks().size() > 0) {
            List<BookInfo> currentBooks = adapter.getBooks();
            int currentCount = currentBooks.size();
            int tempCount = adapter.changeCount;
            if (list != null && list.size() > 0) {
                for (BookInfo bookInfo : list) {//遍历从数据库拿出来的数据
                    if (bookInfo != null && !TextUtils.isEmpty(bookInfo.bookid)) {
                        for (int i = 0; i < currentCount; i++) {
                            // If the adapter's changeCount moved during the merge, the adapter
                            // list may have changed under the loop, so the whole read restarts
                            // from the database.
                            if (adapter.changeCount != tempCount) {
                                return getShelfBooks(context, sortId, adapter);
                            }
                            BookInfo currentBookTemp = currentBooks.get(i);
                            if (currentBookTemp != null && bookInfo.bookid.equals(currentBookTemp.bookid)) {//adapter中book和从数据库拿出的book相同，就赋adapter中book的一些状态值
                                bookInfo.blnIsChecked = currentBookTemp.blnIsChecked;
                                bookInfo.blnIsLightShow = currentBookTemp.blnIsLightShow;
                                break;
                            }
                        }
                    }
                }
            }
        }

        BookDbHelper.endSession(currentSessionId, this);

        return list;
    }

    @Override
    public void resetUpdateStatus() {
        AbsNetAsyncTask notificationTask = new AbsNetAsyncTask(activity, false, false) {
            // Turns every book with isUpdate 3 back to 1, with one database write per book.
            // handleBookUpdate skips books at 3, so this makes them eligible for update marking
            // again. Errors are logged, not thrown.
            protected Void resetStatus(Void... params) {
                try {
                    List<BookInfo> bookInfos = BookDbHelper.queryAllBooks(activity);
                    if (bookInfos != null && bookInfos.size() > 0) {
                        for (BookInfo bookInfo : bookInfos) {
                            if (bookInfo != null && bookInfo.isUpdate == 3) {
                                bookInfo.isUpdate = 1;
                                BookDbHelper.updateBook(activity, bookInfo);
                            }
                        }
                    }
                } catch (Throwable e) {
                    BehaviorLogUtils.logError(activity, "dz:" + alog.getStackTraceString(e));
                }

                // The result comes from the base class's doInBackground, cast to Void.
                return (Void) super.doInBackground(params);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return resetStatus((Void[]) params);
            }
        };
        notificationTask.executeNew(new Void[0]);
    }

    /**
     * Builds a comma-terminated id list on TaskExecutor and sends it under "idStrs". Example: a
     * default book "a" and a read book "b" whose last catalog is "c9" give "a-def,b:c9,".
     */
    public void sendBookIds(final Context context, final int msgEventType, final String tag) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String idStrs = "";
                Bundle bundle = new Bundle();
                List<BookInfo> list = BookDbHelper.queryBookList(context);
                for (int i = 0; i < list.size(); i++) {
                    BookInfo bookInfo = list.get(i);
                    if (bookInfo != null) {
                        String bookid = bookInfo.bookid;
                        idStrs += bookid;
                        int isdefautbook = bookInfo.isdefautbook;
                        if (2 == isdefautbook) {//默认书籍
                            idStrs += "-def";
                        }
                        int hasRead = bookInfo.hasRead;
                        if (1 == hasRead) {
                            CatelogInfo catelogInfoLast = null;
                            try {
                                catelogInfoLast = BookDbHelper.queryLastCatelog(context, bookid);
                            } catch (Exception e) {
                                alog.logException(e);
                                break;
                            }
                            if (catelogInfoLast != null) {
                                idStrs += ":" + catelogInfoLast.catelogid;
                            }
                        }

                        idStrs += ",";
                    }
                }
                bundle.putString("idStrs", idStrs);

                EventBusUtils.getInstance().sendMessage(msgEventType, tag, bundle);
            }
        });
    }

    /**
     * 根据书籍更新信息更新书架书籍状态，并保存返回的地址
     *
     * @param context
     * @param msgEventType
     */
    public void handleBookUpdate(final Context context, final int msgEventType, final String tag, final ShelfBookUpdateBean shelfBookUpdateBean, final BookShelfAdapter2 adapter) {

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                String bookNames = "";
                StringBuffer buffer = new StringBuffer();
                // Only a non-null bean does anything; with null, no database write and no event
                // happen.
                if (shelfBookUpdateBean != null) {
                    // Here this is the Runnable, not the presenter; the session ends at the
                    // endSession call near the bottom.
                    BookDbHelper.attach(this);
                    long currentSessionId = BookDbHelper.getSessionId();

                    List<ShelfBookUpdateBean.ShelfBookStatus> shelfBookStatusList = shelfBookUpdateBean.shelfBookStatus;
                    if (shelfBookStatusList != null && shelfBookStatusList.size() > 0) {
                        List<BookInfo> bookInfos = new ArrayList<BookInfo>();
                        int mUpdateedBookCount = 0;
                        for (int i = 0; i < shelfBookStatusList.size(); i++) {
                            ShelfBookUpdateBean.ShelfBookStatus shelfBookStatus = shelfBookStatusList.get(i);

                            BookInfo bookInfo = BookDbHelper.queryBook(context, shelfBookStatus.bookid);
                            // Books missing locally or marked with isUpdate 3 are left out of the
                            // batch.
                            if (bookInfo != null && bookInfo.isUpdate != 3) {
                                // newChapter 0 marks the book updated (isUpdate 2) and adds a
                                // notice line. The newline is omitted only for the list's last
                                // status, whether or not that book is itself updated.
                                if (shelfBookStatus.newChapter == 0) {
                                    bookInfo.isUpdate = 2;
                                    if (TextUtils.isEmpty(bookNames)) {
                                        bookNames = bookInfo.bookname;
                                    }
                                    mUpdateedBookCount++;
                                    if (i == shelfBookStatusList.size() - 1) {
                                        buffer.append("《").append(bookInfo.bookname).append("》有更新");
                                    } else {
                                        buffer.append("《").append(bookInfo.bookname).append("》有更新\n");
                                    }

                                }
                                int shelfBookStatus2 = 0;
                                // A book in lock status keeps its own market status; otherwise the
                                // server's value is taken.
                                if (bookInfo.isLockStatus(context)) {
                                    shelfBookStatus2 = bookInfo.getMarketStatus(context);
                                } else {
                                    shelfBookStatus2 = shelfBookStatus.marketStatus;
                                }

                                boolean shelfFreeBookup = bookInfo.isShowFreeStatus(context, true);
                                // If the book shows as free now but the new market status would
                                // not, payStatus and confirmStatus are both set to 1.
                                if (!bookInfo.isShowFreeStatus(shelfBookStatus2) && shelfFreeBookup) {
                                    bookInfo.payStatus = 1;
                                    bookInfo.confirmStatus = 1;
                                }
                                bookInfo.marketStatus = shelfBookStatus2;
                                // An empty marketId from the server leaves the stored one
                                // unchanged.
                                if (!TextUtils.isEmpty(shelfBookStatus.marketId)) {
                                    bookInfo.marketId = shelfBookStatus.marketId;
                                }
                                Map<String, Object> infoMap = new HashMap<String, Object>();
                                infoMap.put("ishugui.action", 1);
                                infoMap.put("ishugui.bookid", shelfBookStatus.bookid);
                                infoMap.put("ishugui.bookpayway", bookInfo.realPayWay());
                                infoMap.put("ishugui.turn", shelfBookStatus.turn);
                                // The pay way comes from UtilDalreren using the book's pay way and
                                // the turn value the server sent.
                                bookInfo.payWay = UtilDalreren.getDefault(view.getContext()).getPayWay(view.getContext(), infoMap);
                                alog.logMessage("shelfBookTask:bookInfo.payWay" + bookInfo.payWay + " shelfBookStatus.turn:" + shelfBookStatus.turn + " bookInfo.bookname:" + bookInfo.bookname + " bookInfo.bookid:" + bookInfo.bookid);
                                bookInfos.add(bookInfo);
                            }

                        }

                        if (bookInfos != null && bookInfos.size() > 0) {
                            // All changed books are written in one batch after the loop.
                            BookDbHelper.updateBooks(context, bookInfos);
                        }
                        if (adapter != null) {
                            String sortId = PreferenceUtil.getInstance(context).getString("books_sort", "1");
                            List<BookInfo> list;
                            if (sortId.equals("0")) { // 上架时间排序
                                list = BookDbHelper.queryAllBooks(context);
                            } else if (sortId.equals("1")) { // 更新时间排序
                                list = BookDbHelper.queryBookListBySort(context, "time");
                            } else if (sortId.equals("2")) { // 最近阅读排序
                                list = BookDbHelper.queryBookListByRead(context);
                            }
                        }
                    }
                    // A new classify URL is saved, announced with messages 30002, 30003 and 30004,
                    // and flagged through setUrlUpdated.
                    if (!TextUtils.isEmpty(shelfBookUpdateBean.classifyUrl)) {
                        UtilDalreren.getDefault(activity).setPrefString(activity, "url_classifyurl", shelfBookUpdateBean.classifyUrl);
                        EventBusUtils.getInstance().sendMessage(30002, "MainShelfPresenterImpl", null);
                        EventBusUtils.getInstance().sendMessage(30003, "MainShelfPresenterImpl", null);
                        EventBusUtils.getInstance().sendMessage(30004, "", null);
                        PreferenceUtil.getInstance(activity).setUrlUpdated("1");
                    }
                    if (!TextUtils.isEmpty(shelfBookUpdateBean.featuredUrl)) {
                        UtilDalreren.getDefault(activity).setPrefString(activity, "url_featuredurl", shelfBookUpdateBean.featuredUrl);
                        EventBusUtils.getInstance().sendMessage(30001, "MainShelfPresenterImpl", null);
                    }
                    // max_num and the base URLs are stored for every non-null bean, even when it
                    // carries no book statuses.
                    PreferenceUtil.getInstance(activity).setMaxNum(shelfBookUpdateBean.max_num);
                    CatelogService.setBaseUrl(context, shelfBookUpdateBean.baseUrl, shelfBookUpdateBean.baseUrlLimit);

                    BookDbHelper.endSession(currentSessionId, this);
                    // The notice text is sent even when empty, under the caller's message type and
                    // tag.
                    bundle.putString("notice", buffer.toString());
                    EventBusUtils.getInstance().sendMessage(msgEventType, tag, bundle);
                }
            }
        });
    }

    /**
     * 加载书籍更新信息状态
     *
     * @param bookIds
     */
    public void loadShelfBookUpdate(String bookIds) {
        // Only one update task is kept: the previous one is cancelled first. bookIds becomes
        // params[0] for loadMakeUpInfo.
        if (shelfUpdateTask != null) {
            shelfUpdateTask.cancel(true);
        }
        shelfUpdateTask = new ShelfUpdateTask(activity, false, false);
        shelfUpdateTask.executeNew(new String[]{bookIds});
    }

    /**
     * 加载书架界面信息
     *
     * @param shelfBook 为true时加载完成后更新书架书籍
     * @param sortId
     */
    @Override
    public void loadBooks(String sortId, boolean shelfBook, boolean notifyChange) {
        // Each call starts a new task without cancelling older ones. getShelfBooks is synchronized
        // on the presenter, so their database reads run one at a time.
        ShelfLoadTask shelfLoadTask = new ShelfLoadTask(activity, sortId, shelfBook, notifyChange);
        shelfLoadTask.executeNew(new Void[0]);
    }

    public void reloadBooks() {
        // Uses the saved sort, defaulting to "1", and reloads without notifyChange or
        // updateShelfBook. The list selection is set right after the load is started.
        String sortId = PreferenceUtil.getInstance(activity).getString(
                "books_sort", "1");
        loadBooks(sortId, false, false);
        view.setRecycleViewSelection();

    }

    public void sendBooksBundle(final Context context, final int msgEventType, final String tag) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                // All books go out as one serializable list under "books".
                bundle.putSerializable("books", BookDbHelper.queryAllBooks(context));
                EventBusUtils.getInstance().sendMessage(msgEventType, tag, bundle);
            }
        });
    }

    public void sendCacheInfo(final Context context, final String tag) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpCacheInfo itemInfo = null;
                Bundle bundle = new Bundle();
                // Cache key "231"; a missing or empty response sends no message at all.
                itemInfo = BookDbHelper.getHttpCacheInfo(context, "231");
                if (itemInfo != null && !TextUtils.isEmpty(itemInfo.response)) {
                    bundle.putSerializable("cacheInfo", itemInfo);
                    EventBusUtils.getInstance().sendMessage(10009, tag, bundle);
                    alog.logMessage("DBEngine: EventBus Send Message NOTIFICATION");
                }

            }
        });
    }


    public void deleteSelectedBooks() {
        List<BookInfo> toDeleteBooks = new ArrayList<BookInfo>();

        // Gathers checked books that have an id, clearing their saved state and extras in
        // PreferenceUtil as it goes.
        List<BookInfo> bookInfos = view.getHomeShelfAdapter().getBooks();
        if (bookInfos != null) {
            for (final BookInfo bookInfo : bookInfos) {
                if (bookInfo != null && !TextUtils.isEmpty(bookInfo.bookid)) {
                    if (bookInfo.blnIsChecked) {
                        alog.logMessage("准备删除书籍名称:" + bookInfo.bookname);
                        toDeleteBooks.add(bookInfo);
                        PreferenceUtil.getInstance(activity).removeBookState(bookInfo.bookid);
                        PreferenceUtil.getInstance(activity).removeBookExtra(bookInfo.bookid);
                    }
                }
            }
            // The batch goes through both database calls, then each book's file is deleted.
            BookDbHelper.deleteBooks(activity, toDeleteBooks);
            BookDbHelper.removeBooks(activity, toDeleteBooks);


            for (final BookInfo bookInfo : toDeleteBooks) {
                deleteBookFile(bookInfo.bookid);
            }
            if (view.getHomeShelfAdapter() != null) {
                // The default sort is "1", as in the other shelf reads here.
                String sortId = PreferenceUtil.getInstance(activity).getString("books_sort", "1");

                // The shelf is reread in the saved order. An unrecognized sort id leaves bookInfos
                // holding the adapter's own list, which is pushed back as is.
                if (sortId.equals("0")) {// 上架时间排序
                    bookInfos = BookDbHelper.queryAllBooks(activity);
                } else if (sortId.equals("1")) {// 更新时间排序
                    bookInfos = BookDbHelper.queryBookListBySort(activity, "time");
                } else if (sortId.equals("2")) {// 最近阅读排序
                    bookInfos = BookDbHelper.queryBookListByRead(activity);
                }
                if (bookInfos != null && bookInfos.size() >= 0) {
                    view.setDataAndNotifyForAdapter(bookInfos, false);
                    ToastUtils.showToast(activity, "删除书籍成功！", Toast.LENGTH_SHORT);
                }
            } else {
                ToastUtils.showToast(activity, "书架书籍不能为空！", Toast.LENGTH_SHORT);
            }
        }
    }


    /**
     * 开启线程更新信息。
     */
    public void updateNotification() {
        alog.logMessage("MainShelfPresenterImplcall updateNotificaiton");
        // Same cancel-then-restart pattern as loadShelfBookUpdate, using the public
        // notificationTask field.
        if (notificationTask != null) {
            notificationTask.cancel(true);
        }
        notificationTask = new NotificationUpdateTask(activity, false, false);
        notificationTask.executeNew(new Void[0]);

    }

    /**
     * 更新书籍信息状态task
     */
    private class ShelfUpdateTask extends AbsNetAsyncTask {
        public ShelfUpdateTask(Activity activity, boolean showDialog, boolean cancelable) {
            super(activity, showDialog, cancelable);
        }

        /**
         * A failed request is logged and yields null, which handleMakeUpInfo treats as no update.
         */
        protected MakeUp231BeanInfo loadMakeUpInfo(String... params) {
            MakeUp231BeanInfo result = null;
            try {
                result = GiftTaskApi.getInstance(activity).getMakeUp231Info(params[0]);
            } catch (Exception e) {
                alog.logException(e);
            }
            return result;
        }

        protected void handleMakeUpInfo(MakeUp231BeanInfo result) {
            // Only a status of "0" together with a shelf update bean triggers handleBookUpdate,
            // which later posts message 10002 to "MainShelfFragment". The view's task-done
            // callback runs in every case.
            if (result != null && result.publicBean != null && TextUtils.equals(result.publicBean.getStatus(), "0")) {
                if (result.shelfBookUpdateBean != null) {
                    handleBookUpdate(activity, 10002, "MainShelfFragment", result.shelfBookUpdateBean, view.getHomeShelfAdapter());
                }
            }
            view.setShelfBookTaskUIHandle();
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadMakeUpInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleMakeUpInfo((MakeUp231BeanInfo) result);
        }

    }

    /**
     * 获取书架书籍信息
     */
    private class ShelfLoadTask extends AbsNetAsyncTask {
        private String sortId;
        /**
         * When true, updateShelfBook is called after the load, even if loading failed.
         */
        private boolean shelfBook;
        /**
         * Passed to the view as its notifyChange flag.
         */
        private boolean blnBookDataChanged;

        public ShelfLoadTask(Activity activity, String sortId, boolean shelfBook, boolean blnBookDataChanged) {
            super(activity, true, false);
            this.sortId = sortId;
            this.shelfBook = shelfBook;
            this.blnBookDataChanged = blnBookDataChanged;
        }

        protected List<BookInfo> loadShelfBooksInBackground(Void... params) {
            List<BookInfo> result = null;
            try {
                // Errors are logged and give a null list, which showShelfBooks skips.
                result = getShelfBooks(activity, sortId, view.getHomeShelfAdapter());
            } catch (Throwable e) {
                BehaviorLogUtils.logError(activity, "dz:" + alog.getStackTraceString(e));
            }
            return result;
        }

        protected void showShelfBooks(List<BookInfo> result) {
            super.onPostExecute(result);
            if (result != null) {
                view.setDataAndNotifyForAdapter(result, blnBookDataChanged);
            }
            if (shelfBook) {
                view.updateShelfBook();
            }

            // Afterwards, on TaskExecutor, books the database reports as unshelved are logged and
            // removed. deleteBooks is also called for them only when sync is enabled.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<BookInfo> bookInfos = BookDbHelper.queryUnshelfBooks(activity);
                    if (bookInfos != null && bookInfos.size() > 0) {
                        for (BookInfo bookInfo : bookInfos) {
                            alog.logMessage("图书:" + bookInfo.bookname + "作者:" + bookInfo.author + " 书籍id:" + bookInfo.bookid + "不在书架   ");
                        }
                        if (PreferenceUtil.getInstance(activity).isSyncEnabled()) {
                            BookDbHelper.deleteBooks(activity, bookInfos);
                        }
                        BookDbHelper.removeBooks(activity, bookInfos);
                    }
                }
            });
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadShelfBooksInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast holds because doInBackground returns either a List<BookInfo> or null.
            showShelfBooks((List<BookInfo>) result);
        }
    }
}
