/*
 * Sends engine messages to Android's log under tag "reader": exceptions as warnings, messages as
 * errors.
 */
package util;

import android.util.Log;

/** The reader engine's log. */
public class Logger {
    private static final String TAG = "reader";

    public static void logException(Exception e) {
        Log.w(TAG, e);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
