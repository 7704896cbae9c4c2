package com.tormedex.utils;

import android.content.Context;
import android.content.Intent;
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
        // The multiplication is done in long before dividing, so large cards don't overflow. The
        // result rounds down to whole MB: 1.9 MB gives 1.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
    }

    /**
     * Whether some activity can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // Flags 0 counts any matching activity, not only the ones that accept CATEGORY_DEFAULT.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
