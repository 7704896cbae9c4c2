package com.tormedex.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How the image loader shows pictures.
 */
public class DisplayOptionUtil {

    /**
     * The placeholder shows while loading, for no address and on failure; cacheOnDisk keeps the
     * file too.
     */
    public static DisplayImageOptions getOptions(int placeholderResId, boolean cacheOnDisk) {
        // Memory caching is always on; only the disk cache follows the flag. One placeholder
        // covers all three states.
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId).showImageOnFail(placeholderResId)
                .cacheInMemory(true).cacheOnDisk(cacheOnDisk).build();
    }

    /** The default shelf icon as placeholder; cacheOnDisk keeps the file too. */
    public static DisplayImageOptions getOptions(boolean cacheOnDisk) {
        return getOptions(com.dz.mfxsydb.R.drawable.aa_shelf_icon_default, cacheOnDisk);
    }

    /** The default shelf icon as placeholder; cacheOnDisk keeps the file too. */
    public static DisplayImageOptions getDisplayOptions(boolean cacheOnDisk) {
        // This gives the same options as getOptions(boolean).
        return getOptions(com.dz.mfxsydb.R.drawable.aa_shelf_icon_default, cacheOnDisk);
    }
}
