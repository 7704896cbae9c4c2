package com.tormedex.net;

import android.content.Context;

import com.tormedex.utils.PreferenceUtil;

/**
 * The addresses of the app's server, all under the base address kept in the preference
 * "available_ip_v1".
 */
public class TaskUrls {

    private static String availableIp = "";

    public static void setAvailableIp(Context context, String url) {
        availableIp = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        PreferenceUtil.getInstance(context).putString("available_ip_v1", url);
    }

    public static String getSignUrl() {
        return availableIp + "/page/sign.html";
    }

    /**
     * Where GiftTaskApi posts its calls.
     */
    static String getApiUrl() {
        return availableIp + "/api";
    }

    /** The user's level page. */
    public static String getLevelUrl() {
        return availableIp + "/page/level.html";
    }

    /** The beginner's help page. */
    public static String getHelpUrl() {
        return availableIp + "/page/help.html";
    }
}
