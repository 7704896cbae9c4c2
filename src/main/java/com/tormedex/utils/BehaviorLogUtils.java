package com.tormedex.utils;

import android.content.Context;
import android.util.Log;

/**
 * Records the user's actions in the app's log.
 */
public class BehaviorLogUtils {

    private static boolean logEnabled = false;
    private static boolean debugMode = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Counts are written as "xN" and values as "=N", so the two kinds can be told apart in the
     * log.
     */
    public static void onEvent(Context context, String id, String label, int count) {
        record(id + " " + label + " x" + count);
    }

    public static void onEventValue(Context context, String id, String label, long value) {
        record(id + " " + label + " =" + value);
    }

    public static void logError(Context context, String msg) {
        record("error " + msg);
    }

    /**
     * Both switches are off by default, so nothing is written until one is turned on. The two
     * switches work independently.
     */
    private static void record(String event) {
        if (logEnabled) {
            Log.i("behavior", event);
        }
        if (debugMode) {
            // The Throwable exists only for its stack trace, which shows the caller that recorded
            // the event.
            Log.d("behavior", event, new Throwable("recorded at"));
        }
    }

    public static void logEvent(Context context, String id) {
        record(id);
    }

    public static void logEvent(Context context, String id, String label, long count) {
        record(id + " " + label + " x" + count);
    }

    /** A share made for a task: where it went, what was shared and how many times. */
    public static void logShareTask(Context context, String where, String des, int count) {
        record("share task " + where + " " + des + " x" + count);
    }

    /** A task's share that ended without an award (cancelled, failed, or the other task). */
    public static void logTaskComplete(Context context, String where) {
        record("task complete " + where);
    }
}
