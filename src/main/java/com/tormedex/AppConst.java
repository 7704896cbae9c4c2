/*
 * Holds app-wide constants and static state: the application context, a cached day/night mode, and
 * a background check that sets logging and developer-mode flags based on a folder on external
 * storage. isNightMode reads the stored preference only once appContext has been set, and reuses
 * the cached value after that.
 */
package com.tormedex;

import android.content.Context;
import android.os.Environment;

import com.dz.mfxsydb.R;
import com.tormedex.lib.utils.alog;
import com.tormedex.utils.BehaviorLogUtils;
import com.tormedex.utils.PreferenceUtil;
import com.tormedex.utils.StorageUtils;
import com.dalreren.utils.PayLog;
import debug.DevMode;
import app.network.TaskExecutor;

import java.io.File;

public class AppConst {

    public static final String PLATFORM_TYPE = "2";

    public static final int LEVEL_ONE = 1;

    public static final int LEVEL_TWO = 2;

    public static final int LEVEL_THREE = 3;

    public static Context appContext;

    public static final String WECHAT_CALLBACK_ACTION = "wechate.call.back.state.broadcast";

    public static final String PAY_CODE_916 = "916";
    public static final String PAY_CODE_W911 = "w911";

    public static String getAppName(Context context) {
        return context.getResources().getString(R.string.app_name);
    }

    public static MODE_DAY_NIGHT dayNightMode = MODE_DAY_NIGHT.DAY_UNDEF;

    public static boolean isNightMode() {
        // Loads lazily: a stored flag of 1 gives NIGHT_MODE and any other value gives DAY_MODE.
        // While appContext is null, the mode stays DAY_UNDEF and the method returns false.
        if (dayNightMode == MODE_DAY_NIGHT.DAY_UNDEF && appContext != null) {
            dayNightMode = PreferenceUtil.getInstance(appContext).getNightModeFlag() == 1 ? MODE_DAY_NIGHT.NIGHT_MODE : MODE_DAY_NIGHT.DAY_MODE;
        }

        return dayNightMode == MODE_DAY_NIGHT.NIGHT_MODE;
    }

    public static boolean debugEnabled = false;
    public static int dayNightChecks = 0;

    public enum MODE_DAY_NIGHT {
        DAY_UNDEF,
        DAY_MODE,
        NIGHT_MODE
    }

    /**
     * Turns debug logging on when a "dz" folder exists on external storage.
     */
    public static void initDebugMode() {
        // Runs as a background task, so the caller returns before the flags change, and early
        // logging may use the old settings.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean hasDebugFile = false;
                if (StorageUtils.isSdCardAvailable()) {
                    String path = Environment.getExternalStorageDirectory() + File.separator + "dz";
                    File file = new File(path);
                    hasDebugFile = file.exists();
                }


                // Both branches set all four switches, so a later call turns debug off again once
                // the folder is gone.
                if (hasDebugFile) {
                    BehaviorLogUtils.setDebugMode(true);
                    alog.setDebugMode(true);
                    DevMode.enable();
                    PayLog.setDebugMode(true);
                } else {
                    BehaviorLogUtils.setDebugMode(false);
                    alog.setDebugMode(false);
                    DevMode.disable();
                    PayLog.setDebugMode(false);
                }
            }
        });
    }
}
