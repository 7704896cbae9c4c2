/*
 * Declares the base that a format-specific page view builds on. It holds the AkReaderView it
 * serves, plus a page cache and a state listener for subclasses, and records the touch point.
 * Everything format-dependent is left abstract: opening, laying out, drawing, turning pages,
 * progress, bookmarks and chapters.
 */
package core;

import android.graphics.Canvas;

import com.tormedex.reader.view.AkDocInfo;
import com.tormedex.reader.view.AkReaderView;
import com.tormedex.reader.view.ChapterInfo;
import com.tormedex.reader.view.ReadProgress;
import com.tormedex.reader.view.ViewStateListener;

import paging.PageCache;

import java.util.List;

/** What AkReaderView asks of the view that lays out and pages a document of one format. */
public abstract class BasePageView {
    /**
     * Set once by the constructor; pageCache and stateListener start null and are left for
     * subclasses to assign.
     */
    protected final AkReaderView readerView;
    protected PageCache pageCache;
    protected ViewStateListener stateListener;
    /** The last touch point. */
    protected float touchX;
    protected float touchY;

    public BasePageView(AkReaderView view) {
        this.readerView = view;
    }

    /**
     * onTouchDown and onTouchMove both just store the point, so the fields hold the latest
     * position of the gesture.
     */
    public void onTouchDown(float x, float y) {
        touchX = x;
        touchY = y;
    }

    public void onTouchMove(float x, float y) {
        touchX = x;
        touchY = y;
    }

    public abstract int getItemAtY(float x, float y);

    public abstract int getItemAt(int xPos, int yPos);

    public abstract String getFilePath();

    public abstract void seekToPercent(float percent);

    public abstract void resetLayout(int newWidth, int newHeight, boolean loadPage);

    public abstract void drawPage(Canvas canvas);

    public abstract void drawSelection(Canvas canvas, TextRange range);

    public abstract void drawContent(Canvas canvas, List<PicTipsInfo> linePics, ViewStateListener listener, long startIndex, int charCount, int newWordCnt);

    public abstract void setDocInfo(AkDocInfo docInfo);

    public abstract void loadProgress(ReadProgress progress);

    public abstract boolean canOpen(String fileName);

    public abstract boolean open(String fileName, int w, int h);

    public abstract boolean saveState(boolean isAutoBookmark);

    public abstract TextRange getNoteAt(int x, int y);

    public abstract void turnNextPage();

    /**
     * Unlike down and move, a release has no base behaviour: each format decides what it does and
     * what text it returns.
     */
    public abstract String onTouchUp(float x, float y);

    public abstract void turnPrevPage();

    public abstract float getPercent();

    public abstract AkDocInfo getBookmark();

    public abstract ReadProgress getCurrentBookmark();

    public abstract String getEncoding();

    public abstract List<ChapterInfo> getChapters();

    public abstract void onPageAnimStart();

    public abstract void onPageAnimEnd();

    public abstract String getPageText();

    public abstract void refreshPageCount();

    public abstract String getTitle();
}
