package com.tormedex.utils;

import java.util.Locale;

/**
 * File sizes for display.
 */
public class FileSizeUtils {

    /**
     * A size in bytes as "512B", "1.5KB", "2.0MB" or "1.2GB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // The unit cap keeps sizes past 1024 GB in GB: 2 TB prints "2048.0GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US forces a dot as the decimal separator.
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
