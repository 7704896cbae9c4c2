/*
 * Shows one chapter of a book in an AkReaderView and moves between chapters. onCreate binds
 * PerpareDataService and opens the chapter from the intent. openChapter shows a chapter whose
 * stored row is available at once; otherwise it queues a load in pendingLoad, which runs now if
 * the service is bound or later from onServiceConnected. The load re-reads the database row and
 * either calls show or loadFailed. show records the chapter in catelog and hands an AkDocInfo and
 * a ReadProgress to the view, whose ReaderListener callbacks then save the position, step to the
 * neighbouring chapter at an end, or toggle the menu.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.mfxsydb.R;
import com.iss.view.common.ToastUtils;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.reader.view.AkDocInfo;
import com.tormedex.reader.view.AkReaderView;
import com.tormedex.reader.view.ChapterInfo;
import com.tormedex.reader.view.DocReader;
import com.tormedex.reader.view.ReadProgress;
import com.tormedex.reader.view.ReaderListener;
import com.tormedex.service.PerpareDataService;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.utils.BookDbHelper;

import app.network.TaskExecutor;

import java.io.IOException;
import java.util.List;

import util.FileUtil;
import util.Logger;

/**
 * The reader screen: a chapter of a book (extra "catelog", a CatelogInfo, at its currentPos) in
 * an AkReaderView. A chapter not on disk is loaded through PerpareDataService first; at a
 * chapter's end the next one follows. A tap in the middle shows the menu: position bar and catalog.
 */
public class ReaderActivity extends Activity implements ReaderListener, View.OnClickListener {
    /**
     * Request code passed to startActivityForResult for the catalog and checked again in
     * onActivityResult.
     */
    private static final int REQUEST_CATALOG = 1;

    private AkReaderView readerView;
    private View menu;
    private TextView chapterView;
    private TextView percentView;
    private SeekBar seekBar;
    /**
     * Set only in show, so it stays null until a chapter has been handed to the view;
     * onDocumentEnd, onClick and uploadAutoBookmark read it.
     */
    private CatelogInfo catelog;
    /**
     * Null until onServiceConnected and again after a disconnect; openChapter checks it before
     * running a load.
     */
    private PerpareDataService service;
    /**
     * A chapter load waiting for the service. Only one is kept, so a later openChapter before the
     * connection replaces the earlier request.
     */
    private Runnable pendingLoad;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((PerpareDataService.LocalBinder) binder).getService();
            if (pendingLoad != null) {
                // Taken out and cleared before it runs, so a later reconnection cannot run the
                // same load a second time.
                Runnable load = pendingLoad;
                pendingLoad = null;
                load.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Loads requested from now on wait in pendingLoad for the next connection.
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_reader);
        readerView = (AkReaderView) findViewById(R.id.reader_view);
        menu = findViewById(R.id.reader_menu);
        chapterView = (TextView) findViewById(R.id.tv_reader_chapter);
        percentView = (TextView) findViewById(R.id.tv_reader_percent);
        seekBar = (SeekBar) findViewById(R.id.sb_reader_percent);
        readerView.setReaderListener(this);
        findViewById(R.id.btn_reader_catalog).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The bar's int progress is cast to float for the same format string onMenu fills
                // with getPercent, so a progress of 37 is passed as 37.0.
                percentView.setText(getString(R.string.reader_percent, (float) progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks only when the finger lifts, not on every progress change, and then closes
                // the menu.
                readerView.seekToPercent(bar.getProgress());
                menu.setVisibility(View.GONE);
            }
        });
        // Binding comes before the extra check, so the unconditional unbindService in onDestroy
        // still has a binding to undo when the activity finishes at once below.
        bindService(new Intent(this, PerpareDataService.class), connection, Context.BIND_AUTO_CREATE);
        CatelogInfo start = (CatelogInfo) getIntent().getSerializableExtra("catelog");
        if (start == null) {
            finish();
            return;
        }
        // currentPos is the position the caller stored on the chapter before starting this screen.
        openChapter(start, start.currentPos);
    }

    /** Shows the chapter at the position, loading its text first when it is not on disk. */
    void openChapter(CatelogInfo chapter, final long pos) {
        // Prefers the stored row for the chapter and falls back to the passed object when no row
        // is found; isAvailable on the result decides between showing now and loading.
        CatelogInfo stored = BookDbHelper.findCatelog(this, chapter.bookid, chapter.catelogid);
        final CatelogInfo target = stored != null ? stored : chapter;
        if (target.isAvailable()) {
            show(target, pos);
            return;
        }
        pendingLoad = new Runnable() {
            @Override
            public void run() {
                load(target, pos);
            }
        };
        // Already bound: run the load now and clear it; otherwise onServiceConnected runs it once
        // the binding completes.
        if (service != null) {
            pendingLoad.run();
            pendingLoad = null;
        }
    }

    /**
     * Both outcomes of the service call re-read the chapter row from the database and show it only
     * when it is now available.
     */
    private void load(final CatelogInfo chapter, final long pos) {
        BookInfo book = BookDbHelper.queryBook(this, chapter.bookid);
        service.loadData(book, chapter, null, new PerpareDataService.LoadCallback(2, this) {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                CatelogInfo info = BookDbHelper.findCatelog(ReaderActivity.this, chapter.bookid, chapter.catelogid);
                if (info != null && info.isAvailable()) {
                    show(info, pos);
                } else {
                    loadFailed();
                }
            }

            @Override
            public void onLoadFail(String message, boolean hasLocal) {
                PerpareDataService.logLoadFail(ReaderActivity.this, "916", "reader:" + message, chapter.bookid, chapter.catelogid);
                CatelogInfo info = BookDbHelper.findCatelog(ReaderActivity.this, chapter.bookid, chapter.catelogid);
                // After a failed fetch the chapter is still shown when the callback reports a
                // local copy and the stored row is available.
                if (hasLocal && info != null && info.isAvailable()) {
                    show(info, pos);
                } else {
                    loadFailed();
                }
            }
        });
    }

    /**
     * Closes the screen only when no document is open yet; with a chapter already on screen, a
     * failed move to another chapter only shows the toast.
     */
    private void loadFailed() {
        ToastUtils.showToast(this, getString(R.string.preload_load_fail), Toast.LENGTH_SHORT);
        if (!readerView.isOpened()) {
            finish();
        }
    }

    private void show(CatelogInfo chapter, long pos) {
        // Recorded before opening, so onDocumentEnd and the catalog button work from this chapter.
        catelog = chapter;
        BookInfo book = BookDbHelper.queryBook(this, chapter.bookid);
        AkDocInfo info = new AkDocInfo(chapter.path);
        info.bookId = chapter.bookid;
        info.chapterId = chapter.catelogid;
        info.chapterName = chapter.catelogname;
        // A book missing from the database leaves the book name null.
        info.bookName = book == null ? null : book.bookname;
        info.isStoreBook = true;
        ReadProgress progress = new ReadProgress(chapter.path, 0, chapter.catelogname, null, System.currentTimeMillis());
        // pos is 0 for a chapter's start, Long.MAX_VALUE when onDocumentEnd steps back to the
        // previous chapter, or the position passed in from the intent.
        progress.position = pos;
        progress.bookId = chapter.bookid;
        chapterView.setText(chapter.catelogname);
        readerView.openBook(chapter.path, info, progress);
    }

    /** The shown chapter. */
    public CatelogInfo getCatelog() {
        return catelog;
    }

    public AkReaderView getReaderView() {
        return readerView;
    }

    @Override
    public void onDocumentOpened(boolean ok) {
        if (!ok) {
            // A failed open goes through loadFailed, which finishes only when nothing was open.
            loadFailed();
            return;
        }
        // Saves the bookmark of the freshly opened document at once, so the stored position
        // follows each chapter change.
        saveDocument(readerView.getPageView().getBookmark(), false);
    }

    @Override
    public void onDocumentEnd(boolean next) {
        // Locates the shown chapter in the book's stored list; at stays -1 when it is not found.
        List<CatelogInfo> chapters = BookDbHelper.queryCatelogs(this, catelog.bookid);
        int at = -1;
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).catelogid.equals(catelog.catelogid)) {
                at = i;
            }
        }
        int other = next ? at + 1 : at - 1;
        // With 5 chapters and at = 4, moving next gives other = 5, which is out of range and shows
        // the last-chapter toast; at = 0 moving back gives -1 and the first-chapter toast.
        if (at < 0 || other < 0 || other >= chapters.size()) {
            ToastUtils.showToast(this, getString(next ? R.string.reader_last_chapter : R.string.reader_first_chapter), Toast.LENGTH_SHORT);
            return;
        }
        // The next chapter opens at its start, the previous one at Long.MAX_VALUE.
        openChapter(chapters.get(other), next ? 0 : Long.MAX_VALUE);
    }

    @Override
    public void onMenu() {
        // The same callback both opens and closes the menu.
        boolean show = menu.getVisibility() != View.VISIBLE;
        menu.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // The bar takes the rounded percent, e.g. 42.6 becomes 43, while the text shows the
            // unrounded value.
            seekBar.setProgress(Math.round(readerView.getPercent()));
            percentView.setText(getString(R.string.reader_percent, readerView.getPercent()));
        }
    }

    @Override
    public void onClick(View v) {
        // Before any chapter is shown, catelog is null and the button does nothing.
        if (v.getId() == R.id.btn_reader_catalog && catelog != null) {
            menu.setVisibility(View.GONE);
            // The catalog gets the book and current chapter ids so it can scroll to the chapter
            // being read.
            startActivityForResult(new Intent(this, ReaderCatelogActivity.class)
                    .putExtra("bookId", catelog.bookid).putExtra("catelogId", catelog.catelogid), REQUEST_CATALOG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CATALOG && resultCode == RESULT_OK && data != null) {
            // A chapter picked in the catalog opens at its start.
            openChapter((CatelogInfo) data.getSerializableExtra("catelog"), 0);
        }
    }

    @Override
    public int saveDocument(AkDocInfo info, boolean isAuto) {
        // Returns -1 without saving when the book or chapter id is missing, 0 after storing
        // currentPos for that chapter.
        if (info == null || info.bookId == null || info.chapterId == null) {
            return -1;
        }
        BookDbHelper.saveReadPosition(this, info.bookId, info.chapterId, info.currentPos);
        return 0;
    }

    @Override
    public void uploadAutoBookmark(Context context, final String bookId) {
        // The background task holds only the application context, not the one passed in.
        final Context app = context.getApplicationContext();
        // Read on the calling thread before the task is queued, so a chapter change while it waits
        // does not alter what is sent.
        final String chapterId = catelog.catelogid;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GiftTaskApi.getInstance(app).operateCloudShelfBook("1", bookId, chapterId);
                } catch (Exception e) {
                    // A failed upload is logged and otherwise ignored.
                    alog.logException(e);
                }
            }
        });
    }

    @Override
    public String[] addNoteByPosition(DocReader reader, String charsetName, String chapterName, String selectedText, String filePath,
                                      long start, long end, int style, long docLength, int chapterIndex, String encoding,
                                      AkReaderView view, List<ChapterInfo> chapterList) {
        try {
            // The result holds the note id, start and end as strings and null as its fourth entry;
            // an IOException gives a null result instead.
            int id = FileUtil.addNote(filePath, start, end, style, selectedText);
            return new String[]{String.valueOf(id), String.valueOf(start), String.valueOf(end), null};
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }

    @Override
    public void viewNote(final Context context) {
        // Posted to the main thread because it shows a toast; nothing shows while FileUtil.notes
        // is null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (FileUtil.notes != null) {
                    ToastUtils.showToast(context, getString(R.string.reader_notes, FileUtil.notes.size()), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void showPicTips(Context context, String picPath, float x, float y, float width) {
        // A file that cannot be decoded yields null and no dialog.
        Bitmap picture = BitmapFactory.decodeFile(picPath);
        if (picture != null) {
            ImageView image = new ImageView(context);
            image.setImageBitmap(picture);
            new AlertDialog.Builder(context).setView(image).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu and only then leaves the screen.
        if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // The view saves its state whenever the screen leaves the foreground.
        readerView.save();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The view is closed before the service binding made in onCreate is undone.
        readerView.close();
        unbindService(connection);
        super.onDestroy();
    }
}
