/*
 * Decodes cover images on demand and keeps up to 32 of them in an LRU cache keyed by path; every
 * path that is null or not a file shares one entry holding the decoded default resource.
 */
package com.tormedex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;

/**
 * Decoded cover files by path; a path with no file gives the default picture.
 */
public class BitmapCache {

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
    private final Context context;
    private final int defaultResId;

    public BitmapCache(Context context, int defaultResId) {
        this.context = context;
        this.defaultResId = defaultResId;
    }

    public Bitmap get(String path) {
        String key = path != null && new File(path).isFile() ? path : "";
        Bitmap bitmap = cache.get(key);
        // A recycled bitmap is decoded again, and a failed decode isn't cached, so the next call
        // tries again.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = key.isEmpty() ? BitmapFactory.decodeResource(context.getResources(), defaultResId)
                    : BitmapFactory.decodeFile(key);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }
}
