package com.tormedex.testutil;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until background work (tasks, server calls) has brought a condition about. */
public final class Wait {
    private Wait() {}

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        // Gives up after 30 s; each pass runs what the main looper holds, then sleeps so
        // background threads can move on.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
