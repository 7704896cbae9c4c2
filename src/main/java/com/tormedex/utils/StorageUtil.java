package com.tormedex.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * External storage space.
 */
public class StorageUtil {

    /**
     * Free megabytes on external storage.
     */
    public static long getAvailableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
    }
}
