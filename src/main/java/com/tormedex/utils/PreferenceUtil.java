package com.tormedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class PreferenceUtil {

    private static final String FILE_NAME = "dz_settings";
    /** Prefix of a book's locked market status. */
    public static final String BOOK_STATE = "book_state_";
    /** Prefix of a book's reading extras. */
    public static final String BOOK_EXTRA = "book_extra_";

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

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * Whether the day flag was set today.
     */
    public boolean hasFlag(String key) {
        return today().equals(getString(key));
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public String getUserId() {
        return getString("user_id");
    }

    public boolean isSignOpen() {
        return sp.getBoolean("sign_open", true);
    }

    public boolean isSyncEnabled() {
        return sp.getBoolean("sync_enabled", false);
    }

    public void setUrlUpdated(String updated) {
        putString("url_updated", updated);
    }

    /**
     * The most books the shelf takes, as the server sets it.
     */
    public void setMaxNum(String maxNum) {
        putString("max_num", maxNum);
    }

    public void removeBookState(String bookId) {
        sp.edit().remove(BOOK_STATE + bookId).apply();
    }

    public void removeBookExtra(String bookId) {
        sp.edit().remove(BOOK_EXTRA + bookId).apply();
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

    /** The unit of the user's balance, as the server last sent it with the balance. */
    public String getPriceUnit() {
        return getString("price_unit");
    }

    /**
     * Whether the reading records are kept on the server: the cloud shelf then shows them, else
     * the local shelf. One setting with isSyncEnabled.
     */
    public boolean isCloudSyncEnabled() {
        return isSyncEnabled();
    }

    /** The login type AccountTypeUtils.saveAccountType saved (2: reached from account safety, 3: from the login button). */
    public int getLoginType() {
        return sp.getInt("login_type", 0);
    }

    public void setLoginType(int type) {
        sp.edit().putInt("login_type", type).apply();
    }

    /** Whether the user has logged in (UserManager.quickLogin). */
    public boolean isLogin() {
        return getBoolean("is_login", false);
    }

    /** Stores the user's balance and its unit, as the server sent them together. */
    public void saveRemainSum(String remainSum, String priceUnit) {
        sp.edit().putString("remain_sum", remainSum).putString("price_unit", priceUnit).apply();
    }

    public String getRemainSum() {
        return getString("remain_sum");
    }
}
