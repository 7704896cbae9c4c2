package paging;

import android.graphics.Bitmap;

import core.PicTipsInfo;

import java.util.List;

/** A laid-out page: its items, where it stands in the document and its picture. */
public class Page {
    private PageBitmap pageBitmap;
    private final List<PicTipsInfo> items;
    private final int length;
    public int chapterIndex;
    /** Position of the page's first item. */
    public long startPos;
    public boolean chapterEnd;
    public int specialCharPos = -1;
    public boolean endsWithBreak;

    /** @param pos the page's start, or its end for a page laid out backward (the items tell the start) */
    public Page(PageBitmap bitmap, List<PicTipsInfo> items, long pos, int length, int chapterIndex) {
        this.pageBitmap = bitmap;
        this.items = items;
        this.length = length;
        this.chapterIndex = chapterIndex;
        // With no items, pos is kept as given. Otherwise the first item's start wins, which is the
        // real start of a backward page.
        this.startPos = items.isEmpty() ? pos : items.get(0).start;
    }

    public List<PicTipsInfo> getItems() {
        return items;
    }

    public Bitmap getBitmap() {
        // This is null once the page has been recycled.
        return pageBitmap == null ? null : pageBitmap.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // After recycle this does nothing; the picture is not kept.
        if (pageBitmap != null) {
            pageBitmap.bitmap = bitmap;
        }
    }

    /** Bytes of the document the page covers. */
    public int getLength() {
        return length;
    }

    /** Gives the picture back to the cache; the length stays. */
    public void recycle() {
        if (pageBitmap != null) {
            // This frees the picture so obtainBitmap can hand it out again; this page must not
            // draw into it afterwards.
            pageBitmap.inUse = false;
            pageBitmap = null;
        }
    }

    public void clear() {
        items.clear();
    }

    /** The page's text. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (PicTipsInfo item : items) {
            // Only text and '\n' are kept. Blanks, chapter breaks and objects are left out.
            if (item.type == 0 || item.ch == '\n') {
                text.append(item.ch);
            }
        }
        return text.toString();
    }
}
