package com.dalreren.recharge.utils;

import android.net.Uri;

/** Small helpers of the recharge library. */
public class SystemUtils {

    /** The url with key=value added to its query. */
    public static String putUrlValue(String url, String key, String value) {
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }
}
