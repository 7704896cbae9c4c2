/*
 * Shows and turns the pages of an open document; the static lock AkReaderView.class guards opened,
 * the page view and the page cache between the main thread and the open, refresh and save threads.
 * The page cache's three slots hold the previous, current and next page: onDraw paints slot 1, and
 * an empty slot 0 or 2 means the turn would pass the start or the end. Until reloadDocument sets
 * opened, turns, seeks and saves do nothing, and a tap's up event is held and replayed once the
 * document is open.
 */
package com.tormedex.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;


import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.reader.ReaderPageView;
import com.tormedex.utils.PreferenceUtil;
import paging.Page;
import paging.PageCache;
import render.DrawFlags;

/**
 * The reader: shows the current page of the open document, turns pages on taps and swipes (left
 * third back, right third on, middle the menu), and after a long press marks the dragged text as
 * a note. The document opens on a worker thread (ReaderRefreshTask, with PageRefreshLoop
 * repainting meanwhile); positions are saved on the save thread after each turn (SaveHandler).
 */
public class AkReaderView extends View implements ViewStateListener {
    /**
     * Milliseconds a finger must stay down before a move starts a text selection instead of a
     * swipe.
     */
    private static final long LONG_PRESS = 500;

    public static boolean indentChapterStart = true;
    /** 1 underline, 2 highlight: the style of new notes. */
    public static int markStyle = 1;
    /** 0 reading, 1 selecting text, 2 waiting for the document. */
    static int touchMode;
    /**
     * startReload sets it to 1, and onSizeChanged starts an open only while it is 0, so a resize
     * during an open does not start a second pair of threads.
     */
    static volatile int refreshState;
    static volatile boolean showNotePending;

    public final PageCache pageCache = new PageCache();
    public ReaderListener docHandler;
    ReaderListener readerListener;
    public final Scroller scroller;
    public int scrollState;
    public final Context context;
    Context readerContext;
    public Typeface typeface = Typeface.DEFAULT;
    /**
     * Volatile because it is read on the main thread while another thread may set it; saved and
     * close skip it while it is null.
     */
    volatile SaveHandler saveHandler;
    /**
     * A copy made with MotionEvent.obtain, since the system may recycle the original after
     * dispatch; reloadDocument replays it and then clears it.
     */
    MotionEvent pendingTouchEvent;
    int pendingTouchMode;
    volatile String filePath;
    boolean noteViewed;
    volatile boolean clockRunning;
    /**
     * getDocInfo answers the latest position set by reloadDocument or saved, the same object
     * rather than a clone.
     */
    final ReaderDocument document = new ReaderDocument() {
        @Override
        public AkDocInfo getDocInfo() {
            return lastInfo;
        }
    };

    private final ReaderPageView pageView = new ReaderPageView(this);
    private final OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onTurnNextPage(AkDocInfo info) {
            saved(info);
        }

        @Override
        public void onTurnPrePage(AkDocInfo info) {
            saved(info);
        }
    };
    private volatile ChapterList chapters;
    private volatile boolean opened;
    private volatile AkDocInfo lastInfo;
    private AkDocInfo openInfo;
    private ReadProgress openProgress;
    private int anim;
    private float downX;
    private float downY;
    private boolean swiped;
    private Thread clock;

    public AkReaderView(Context context) {
        this(context, null);
    }

    public AkReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.readerContext = context;
        this.scroller = new Scroller(context);
        // Sizes are dp turned into pixels and stored in static ReaderConfig fields, so every
        // reader view shares the values of the last one built. At density 2.0 the side padding is
        // 32 px, the top 72, the bottom 24 and the footer 40; the text size uses scaledDensity, so
        // it follows the system font scale.
        float density = context.getResources().getDisplayMetrics().density;
        ReaderConfig.paddingLeft = ReaderConfig.paddingRight = (int) (16 * density);
        ReaderConfig.paddingTop = (int) (36 * density);
        ReaderConfig.paddingBottom = (int) (12 * density);
        ReaderConfig.footerHeight = (int) (20 * density);
        ReaderConfig.headerBaseline = (int) (24 * density);
        ReaderConfig.textSize = 18 * context.getResources().getDisplayMetrics().scaledDensity;
        ReaderConfig.lineSpacing = 8 * density;
        ReaderConfig.selectSlop = 4 * density;
        ReaderState.dataDir = context.getFilesDir().getAbsolutePath();
        // Each new view starts its own save thread; close quits that thread's looper through
        // saveHandler.
        new Thread(new HandlerThreadRunner(this), "reader-save").start();
    }

    public void setReaderListener(ReaderListener listener) {
        // Both fields get the same listener.
        this.docHandler = listener;
        this.readerListener = listener;
    }

    /** Opens the document at the position; the listener hears onDocumentOpened. */
    public void openBook(String path, AkDocInfo info, ReadProgress progress) {
        // The new path and position are set together under the lock that the open thread also
        // holds, and opened is cleared so nothing acts on the old document.
        synchronized (AkReaderView.class) {
            filePath = path;
            openInfo = info;
            openProgress = progress;
            opened = false;
            noteViewed = false;
        }
        // With no size yet, the open waits for onSizeChanged, which starts it once the view has a
        // size and refreshState is 0.
        if (getWidth() > 0 && getHeight() > 0) {
            startReload();
        }
    }

    private void startReload() {
        refreshState = 1;
        // The repaint loop starts alongside the open so the screen keeps updating while the
        // document loads.
        new Thread(new PageRefreshLoop(this), "reader-refresh").start();
        new Thread(new ReaderRefreshTask(this), "reader-open").start();
    }

    /** Opens filePath in the page view; runs on the open thread under the class lock. */
    void reloadDocument() {
        // lastInfo is taken from the bookmark after loadProgress, so it holds the restored
        // position. opened is true only when the cache has a current page, so a file that opens
        // but yields no page counts as failed.
        final boolean ok = filePath != null && pageView.open(filePath, getWidth(), getHeight());
        if (ok) {
            pageView.setDocInfo(openInfo);
            chapters = new ChapterList(pageView.getChapters());
            pageView.loadProgress(openProgress);
            lastInfo = pageView.getBookmark();
            opened = pageCache.getPages()[1] != null;
        }
        // The listener and the replay run on the main thread. The replay and the clearing are two
        // separate posts, so pendingTouchEvent is still set when TouchDispatchTask runs and is
        // nulled just after it.
        post(new Runnable() {
            @Override
            public void run() {
                readerListener.onDocumentOpened(opened);
                if (opened && pendingTouchEvent != null) {
                    post(new TouchDispatchTask(AkReaderView.this));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            pendingTouchEvent = null;
                        }
                    });
                }
            }
        });
    }

    static boolean isValidPath(String path) {
        // False for null, an empty string, or a path with no file.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean getDoublePageMode() {
        return DrawFlags.doublePage;
    }

    public ChapterList getChapters() {
        return chapters;
    }

    public ViewStateListener getStateChangedListener() {
        return this;
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return pageChangeListener;
    }

    public void refreshView() {
        postInvalidate();
    }

    public void setAnim(int anim) {
        this.anim = anim;
    }

    /** Reading positions go to the server's records only while cloud sync is on. */
    public boolean isUploadDisabled() {
        return !PreferenceUtil.getInstance(context).isCloudSyncEnabled();
    }

    String getTimeNow() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    public boolean isOpened() {
        return opened;
    }

    public ReaderPageView getPageView() {
        return pageView;
    }

    /**
     * Records the position for getDocInfo and asks the save thread, by message 10, to store it;
     * without a handler only lastInfo changes.
     */
    private void saved(AkDocInfo info) {
        lastInfo = info;
        if (saveHandler != null) {
            saveHandler.sendEmptyMessage(10);
        }
    }

    public void turnNext() {
        synchronized (AkReaderView.class) {
            if (!opened) {
                return;
            }
            // With no next page in slot 2, the listener hears onDocumentEnd(true) instead of a
            // turn; turnPrev does the same with slot 0 and false.
            if (pageCache.getPages()[2] == null) {
                readerListener.onDocumentEnd(true);
            } else {
                pageView.turnNextPage();
            }
        }
    }

    public void turnPrev() {
        synchronized (AkReaderView.class) {
            if (!opened) {
                return;
            }
            if (pageCache.getPages()[0] == null) {
                readerListener.onDocumentEnd(false);
            } else {
                pageView.turnPrevPage();
            }
        }
    }

    public void seekToPercent(float percent) {
        synchronized (AkReaderView.class) {
            if (opened) {
                pageView.seekToPercent(percent);
                // The jumped-to position is handed to saved directly so the save thread stores it.
                saved(pageView.getBookmark());
            }
        }
    }

    public float getPercent() {
        // 0 while no document is open.
        return opened ? pageView.getPercent() : 0;
    }

    /** The current page's text. */
    public String getCurrentPageText() {
        // Read without the lock; an empty string when there is no current page.
        Page page = pageCache.getPages()[1];
        return page == null ? "" : page.toString();
    }

    /** Saves where the reader stands. */
    public void save() {
        synchronized (AkReaderView.class) {
            if (opened) {
                // Saves on the calling thread through the listener, unlike saved, which hands the
                // work to the save thread.
                readerListener.saveDocument(pageView.getBookmark(), false);
            }
        }
    }

    /** Saves, closes the document and ends the reader's threads. */
    public void close() {
        synchronized (AkReaderView.class) {
            if (opened) {
                // The state is saved before opened is cleared, both under the lock, so no draw or
                // turn runs on a half-closed document.
                pageView.saveState(true);
                opened = false;
            }
        }
        clockRunning = false;
        if (clock != null) {
            clock.interrupt();
        }
        if (saveHandler != null) {
            // quitSafely still runs the messages already due, such as a save just queued, before
            // the save thread ends.
            saveHandler.getLooper().quitSafely();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        clockRunning = true;
        // Each attach starts a new clock thread; detaching or closing clears clockRunning and
        // interrupts it.
        clock = new Thread(new TimeRefreshLoop(this), "reader-clock");
        clock.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        clockRunning = false;
        if (clock != null) {
            clock.interrupt();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is ignored. With a document open, the pages are laid out again for the new
        // size; otherwise a waiting openBook starts now, unless an open is already under way.
        if (w <= 0 || h <= 0) {
            return;
        }
        synchronized (AkReaderView.class) {
            if (opened) {
                pageView.resetLayout(w, h, true);
                return;
            }
        }
        if (filePath != null && refreshState == 0) {
            startReload();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is painted first, so a view with no open document or no page bitmap still
        // shows the reader's color.
        canvas.drawColor(ReaderConfig.backgroundColor);
        synchronized (AkReaderView.class) {
            Page page = pageCache.getPages()[1];
            if (!opened || page == null || page.getBitmap() == null) {
                return;
            }
            canvas.drawBitmap(page.getBitmap(), 0, 0, null);
            pageView.drawPage(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                swiped = false;
                // Mode 2 survives a new touch, so a tap held for replay is not lost to a later
                // gesture.
                if (touchMode != 2) {
                    touchMode = 0;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!opened) {
                    return true;
                }
                if (touchMode == 1) {
                    pageView.onTouchMove(x, y);
                    invalidate();
                } else if (!swiped && Math.hypot(x - downX, y - downY) > 8 * getResources().getDisplayMetrics().density) {
                    if (e.getEventTime() - e.getDownTime() >= LONG_PRESS) {
                        touchMode = 1;
                        pageView.onTouchDown(downX, downY);
                        pageView.onTouchMove(x, y);
                        invalidate();
                    } else {
                        swiped = true;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!opened) {
                    // replayed once the document is open
                    pendingTouchEvent = MotionEvent.obtain(e);
                    // The mode from before the wait is kept for the replay, and mode 2 marks the
                    // wait.
                    pendingTouchMode = touchMode;
                    touchMode = 2;
                    return true;
                }
                if (touchMode == 1) {
                    pageView.onTouchMove(x, y);
                    pageView.onTouchUp(x, y);
                    touchMode = 0;
                    invalidate();
                } else if (swiped) {
                    // A swipe ending left of its start turns forward; any other swipe turns back.
                    if (x < downX) {
                        turnNext();
                    } else {
                        turnPrev();
                    }
                } else if (x < getWidth() / 3f) {
                    turnPrev();
                } else if (x > getWidth() * 2 / 3f) {
                    turnNext();
                } else {
                    int item = pageView.getItemAt((int) x, (int) y);
                    // Values below -1 mark an object character whose code is the negated value, so
                    // -42 gives 42.png; -1 and above open the menu.
                    if (item < -1) {
                        // an object character names its picture beside the document: <folder>/<code>.png
                        String picture = new File(new File(filePath).getParentFile(), -item + ".png").getPath();
                        post(new PicTipsTask(this, new readermodel.PicTipsInfo(picture, x, y, 0)));
                    } else {
                        readerListener.onMenu();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
