package com.tormedex.utils;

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
}
