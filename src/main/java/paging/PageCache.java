package paging;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** The previous, current and next page ([0], [1], [2]) and the pictures they draw into. */
public class PageCache {
    private final Page[] pages = new Page[3];
    private final List<PageBitmap> bitmaps = new ArrayList<PageBitmap>();

    /** The live array: callers write into it. */
    public Page[] getPages() {
        // This returns the array itself, not a copy, so writes here bypass the shift methods.
        return pages;
    }

    /** A free w x h picture, reused when one is free. */
    public synchronized PageBitmap obtainBitmap(int w, int h) {
        for (PageBitmap b : bitmaps) {
            // A picture is reused only at the exact size; pictures of other sizes stay idle in the
            // list.
            if (!b.inUse && b.bitmap.getWidth() == w && b.bitmap.getHeight() == h) {
                b.inUse = true;
                return b;
            }
        }
        // The size is at least 1 x 1, since createBitmap rejects a zero width or height.
        PageBitmap b = new PageBitmap(Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888));
        bitmaps.add(b);
        return b;
    }

    /** {p0, p1, p2} becomes {p1, p2, next}. */
    public void shiftForward(Page next) {
        // The page leaving slot 0 is not recycled here. Its picture stays in use until that page
        // is recycled.
        pages[0] = pages[1];
        pages[1] = pages[2];
        pages[2] = next;
    }

    /** {p0, p1, p2} becomes {prev, p0, p1}. */
    public void shiftBackward(Page prev) {
        // The page leaving slot 2 is not recycled here either.
        pages[2] = pages[1];
        pages[1] = pages[0];
        pages[0] = prev;
    }

    /** Bytes covered by the cached pages. */
    public int getCurrentLength() {
        int sum = 0;
        for (Page p : pages) {
            if (p != null) {
                sum += p.getLength();
            }
        }
        return sum;
    }

    /** Empties the three slots and drops the pictures (their size may be stale). */
    public synchronized void clear() {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].recycle();
                pages[i] = null;
            }
        }
        // The list forgets every picture, including ones still held by pages outside the slots.
        // Later requests create new pictures.
        bitmaps.clear();
    }
}
