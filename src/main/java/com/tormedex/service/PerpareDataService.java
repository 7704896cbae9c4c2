/*
 * Downloads chapter texts to external storage and records their state in the book database, for
 * screens bound to the service in this process. Every download, whether from loadData,
 * prepareChapter, prepareBook or the static prepareData, runs on one background thread, so
 * downloads go one at a time in the order they were submitted. download marks the chapter as in
 * progress, writes the text as UTF-8, and then records success or failure. loadData passes start,
 * finish or failure to a LoadCallback on the main thread, skipping it when its activity is
 * finishing.
 */
package com.tormedex.service;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dz.mfxsydb.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.lib.utils.alog;
import com.tormedex.utils.BehaviorLogUtils;
import com.tormedex.utils.BookDbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.network.HttpClient;

/**
 * Downloads chapters' texts into the app's storage, for screens bound to it in this process.
 */
public class PerpareDataService extends Service {

    /**
     * Hands out this very instance, so binding works only within the same process.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * A single worker thread: tasks queue and run in order.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public class LocalBinder extends Binder {
        public PerpareDataService getService() {
            return PerpareDataService.this;
        }
    }

    /**
     * Hears how a load goes, on the main thread, unless its activity has finished by then.
     */
    public abstract static class LoadCallback {
        /**
         * May be null, in which case the callback is always run.
         */
        private final Activity activity;

        public LoadCallback(int loadType, Activity activity) {
            this.activity = activity;
        }

        public abstract void onStart();

        public abstract void onFinish();

        /**
         * @param hasLocal whether the chapter's text is on disk all the same
         */
        public abstract void onLoadFail(String message, boolean hasLocal);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Downloads the chapter's text and marks it downloaded ("0"); the callback hears the start,
     * then the finish or the failure.
     */
    public void loadData(final BookInfo book, final CatelogInfo catelog, ShelfLoadTask task, final LoadCallback callback) {
        // task only supplies a name for this log line and may be null.
        alog.debug("loadData " + catelog.bookid + "/" + catelog.catelogid + " for " + (task == null ? null : task.activityName));
        loader.execute(new Runnable() {
            @Override
            public void run() {
                // Start is posted before the work begins, and finish or failure is posted later on
                // the same main handler, so onStart always comes first.
                post(callback, 0, null);
                try {
                    download(book, catelog);
                    post(callback, 1, null);
                } catch (Exception e) {
                    CatelogInfo stored = BookDbHelper.findCatelog(PerpareDataService.this, catelog.bookid, catelog.catelogid);
                    alog.logException(e);
                    // The stored row is read after download recorded the failure. Code 3 is used
                    // when that row is still available, else code 2; post turns these into
                    // hasLocal true or false.
                    post(callback, stored != null && stored.isAvailable() ? 3 : 2, getString(R.string.preload_load_fail));
                }
            }
        });
    }

    public void loadChapter(BookInfo book, CatelogInfo catelog, ShelfLoadTask task, LoadCallback callback) {
        loadData(book, catelog, task, callback);
    }

    /**
     * Downloads the chapter ahead of time unless its text is already on disk.
     */
    public void prepareChapter(final BookInfo book, final CatelogInfo catelog, Activity activity) {
        // Only a chapter that is not yet available is queued. A failure is only logged and nobody
        // is told.
        if (!catelog.isAvailable()) {
            loader.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        download(book, catelog);
                    } catch (Exception e) {
                        alog.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Loads the book's current chapter for the callback.
     */
    public void prepareBook(BookInfo book, LoadCallback callback, Activity activity, ShelfLoadTask task) {
        // Falls back to findBookCatelog when the current chapter is not found. With neither, the
        // failure is reported at once on the calling thread instead of through post.
        CatelogInfo catelog = BookDbHelper.findCatelog(this, book.bookid, book.currentCatelogId);
        if (catelog == null) {
            catelog = BookDbHelper.findBookCatelog(this, book.bookid);
        }
        if (catelog == null) {
            callback.onLoadFail("没有章节", false);
        } else {
            loadData(book, catelog, task, callback);
        }
    }

    public static void logLoadFail(Context context, String code, String message, String bookId, String catelogId) {
        // Joins the parts into one error line; for example, code E1, message timeout, book 7 and
        // chapter 9 give "E1 timeout book 7 chapter 9".
        BehaviorLogUtils.logError(context, code + " " + message + " book " + bookId + " chapter " + catelogId);
    }

    private void download(BookInfo book, CatelogInfo catelog) throws Exception {
        CatelogInfo state = new CatelogInfo(catelog.bookid, catelog.catelogid);
        // The row is marked "-1" before the request, so the database shows the chapter as in
        // progress while the download runs.
        state.isdownload = "-1";
        BookDbHelper.updateCatelog(this, state);
        try {
            String text = HttpClient.getInstance().getRequest(
                    CatelogService.getChapterUrl(this, book, catelog.catelogid), null, catelog.bookid);
            // An empty body counts as a failure, so no empty file is written.
            if (text.isEmpty()) {
                throw new IOException("no text for chapter " + catelog.catelogid);
            }
            // Uses one folder per book under external storage and one .txt file per chapter id;
            // the parent folders are made first.
            File file = new File(Environment.getExternalStorageDirectory(),
                    ".ishugui/books/" + catelog.bookid + "/" + catelog.catelogid + ".txt");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            state.path = file.getAbsolutePath();
            state.isdownload = "0";
            // The caller's CatelogInfo gets the new path and state as well, so it is current
            // without reading the row again.
            catelog.path = state.path;
            catelog.isdownload = "0";
        } catch (Exception e) {
            // Failure sets "1", the to-be-downloaded state that ChapterService gives new chapters,
            // and the error is rethrown to the caller.
            state.isdownload = "1";
            throw e;
        } finally {
            // Runs whether or not the download worked, replacing the "-1" mark with the final
            // state.
            BookDbHelper.updateCatelog(this, state);
        }
    }

    private void post(final LoadCallback callback, final int what, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Codes 0 and 1 mean start and finish; codes 2 and 3 mean failure without and with
                // local text.
                if (callback.activity != null && callback.activity.isFinishing()) {
                    return;
                }
                if (what == 0) {
                    callback.onStart();
                } else if (what == 1) {
                    callback.onFinish();
                } else {
                    callback.onLoadFail(message, what == 3);
                }
            }
        });
    }

    /**
     * Hands on a pay result (type 1: a recharge, from source): it is logged, and the chapter it
     * was paid for, when one is given, is downloaded through the bound service.
     */
    public static void prepareData(final Context context, final CatelogInfo catelog, Map<String, String> data,
                                   int type, String source) {
        BehaviorLogUtils.logEvent(context, "pay_result", source + " type " + type + " " + data, 1);
        // With no chapter, only the log line is written. Otherwise the service is bound, asked to
        // prepare the chapter, and unbound right after the download is queued.
        if (catelog == null) {
            return;
        }
        context.bindService(new Intent(context, PerpareDataService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                PerpareDataService service = ((LocalBinder) binder).getService();
                service.prepareChapter(BookDbHelper.queryBook(context, catelog.bookid), catelog, null);
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
