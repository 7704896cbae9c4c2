package com.tormedex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for display.
 */
public class DateUtil {

    /**
     * A millisecond time as "yyyy-MM-dd HH:mm", or "未知" when it isn't a number.
     */
    public static String formatTime(String millis) {
        try {
            // SimpleDateFormat isn't thread-safe, so each call builds its own. A null string also
            // throws NumberFormatException and gets the fallback.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return "未知";
        }
    }
}
