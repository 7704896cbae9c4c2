/*
 * Decodes images small enough to fit a box and writes bitmaps out as PNG. loadScaledBitmap reads
 * the size first, decodes at a power-of-two sample, then scales down exactly if still too big.
 */
package com.tormedex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tormedex.lib.utils.alog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Reading and writing images.
 */
public class ImageUtils {

    /**
     * The image at path, scaled down to fit within maxWidth by maxHeight; null if it can't be read.
     */
    public static Bitmap loadScaledBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: outWidth and outHeight are filled without allocating pixels, and stay
        // at the full size for the loop below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles while either half-size still reaches the limit. Example: 3000x3000 with max
        // 1000: 1500 is at least 1000, so the sample becomes 2; 750 stops it.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                || options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, the 1500x1500 decode gives scale 0.667, so it is resized to
        // 1000x1000.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    /**
     * Writes the bitmap to path as PNG; false when there is no bitmap or the write fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            alog.logException(e);
            return false;
        }
    }
}
