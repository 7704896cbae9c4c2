package paging;

import android.graphics.Bitmap;

/** A page's picture, handed out by the page cache and given back when its page is recycled. */
public class PageBitmap {
    public Bitmap bitmap;
    /**
     * This is true from creation. Page.recycle clears it so the cache may reuse the picture.
     */
    boolean inUse = true;

    PageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
