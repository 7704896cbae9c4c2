/*
 * Tests two static settings of AppConst. The night-mode flag is read from the dz_settings
 * preferences once and then kept. Debug logging follows whether a dz folder exists in external
 * storage. The debug switch is read through alog.isEnabled() and polled for up to five seconds
 * (200 waits of 25 ms), because the tests expect it to settle after initDebugMode returns.
 */
package com.tormedex;

import android.content.Context;
import android.os.Environment;

import com.tormedex.lib.utils.alog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppConstTest {

    @Test
    public void isNightModeReadsThePreferenceOnce() {
        // Resetting the cached mode makes the first call read the preference. The second assertion
        // stays true after the flag is set to 0, so the value is not read again.
        AppConst.dayNightMode = AppConst.MODE_DAY_NIGHT.DAY_UNDEF;
        nightFlag(1);
        assertTrue(AppConst.isNightMode());
        nightFlag(0);
        assertTrue(AppConst.isNightMode());
    }

    @Test
    public void initDebugModeFollowsTheDzFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dz = new File(Environment.getExternalStorageDirectory(), "dz");
        assertTrue(dz.mkdirs() || dz.isDirectory());
        AppConst.initDebugMode();
        assertTrue(waitFor(true));

        assertTrue(dz.delete());
        AppConst.initDebugMode();
        assertTrue(waitFor(false));
        assertFalse(alog.isEnabled());
    }

    private static boolean waitFor(boolean enabled) throws InterruptedException {
        for (int i = 0; i < 200 && alog.isEnabled() != enabled; i++) {
            Thread.sleep(25);
        }
        return alog.isEnabled() == enabled;
    }

    private static void nightFlag(int flag) {
        RuntimeEnvironment.getApplication().getSharedPreferences("dz_settings", Context.MODE_PRIVATE)
                .edit().putInt("night_mode", flag).commit();
    }
}
