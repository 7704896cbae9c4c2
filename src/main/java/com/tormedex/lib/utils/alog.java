/*
 * Debug-only logging: each print or exception helper writes to android.util.Log only while a
 * static switch, off by default, is on.
 */
package com.tormedex.lib.utils;

import android.util.Log;

/**
 * The app's logger: prints to the Android log only while debug mode is on.
 */
public class alog {

    private static final String TAG = "alog";

    /**
     * Shared by the whole process and off until setDebugMode(true). Every logging call checks it
     * each time.
     */
    private static boolean debugMode = false;

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static boolean isEnabled() {
        return debugMode;
    }

    public static void print(String tag, String msg) {
        if (debugMode) {
            // String.valueOf turns a null message into "null" before it reaches Log.d.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logMessage(String msg) {
        print(TAG, msg);
    }

    public static void logException(Throwable e) {
        if (debugMode) {
            Log.e(TAG, String.valueOf(e), e);
        }
    }

    public static void debug(Object msg) {
        print(TAG, String.valueOf(msg));
    }

    /**
     * The throwable's stack trace as text.
     */
    public static String getStackTraceString(Throwable e) {
        // Unlike the other helpers, this works whether or not debug mode is on.
        return Log.getStackTraceString(e);
    }

    public static void printStackTrace(Throwable e) {
        logException(e);
    }

    public static void error(Throwable e) {
        logException(e);
    }

    public static void printException(Exception e) {
        logException(e);
    }

    public static void printMessage(String msg) {
        print(TAG, msg);
    }

    public static void verbose(String msg) {
        print(TAG, msg);
    }

    public static void info(String msg) {
        print(TAG, msg);
    }
}
