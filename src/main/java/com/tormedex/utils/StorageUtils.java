/*
 * External storage counts as available only when its state is mounted.
 */
package com.tormedex.utils;

import android.os.Environment;

/**
 * External storage state.
 */
public class StorageUtils {

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
