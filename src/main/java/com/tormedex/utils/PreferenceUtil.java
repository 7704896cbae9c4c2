package com.tormedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class PreferenceUtil {

    private static final String FILE_NAME = "dz_settings";

    private static PreferenceUtil instance;

    private final Context context;
    private final SharedPreferences sp;

    private PreferenceUtil(Context context) {
        this.context = context;
        this.sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceUtil getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PreferenceUtil(app);
        }
        return instance;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getNightModeFlag() {
        return sp.getInt("night_mode", 0);
    }

    public void setUserId(String userId) {
        putString("user_id", userId);
    }

    public String getPresentScore() {
        return getString("present_score");
    }

    public void setPresentScore(String score) {
        putString("present_score", score);
    }

    public void setIntSetting(int value) {
        sp.edit().putInt("int_setting", value).apply();
    }

    public void setSwitchSetting(boolean value) {
        sp.edit().putBoolean("switch_setting", value).apply();
    }

    public int getTargetSet() {
        return sp.getInt("int_setting", 0);
    }

    public void setSdkMode(boolean sdkMode) {
        sp.edit().putBoolean("sdk_mode", sdkMode).apply();
    }

    public void setShowGuide(boolean show) {
        sp.edit().putBoolean("show_guide", show).apply();
    }
}
