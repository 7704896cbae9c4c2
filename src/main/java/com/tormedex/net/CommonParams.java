package com.tormedex.net;

import android.content.Context;
import android.provider.Settings;

import com.dz.mfxsydb.BuildConfig;
import com.tormedex.AppConst;
import com.tormedex.utils.PreferenceUtil;

import java.util.HashMap;

/**
 * The fields every request carries. "sign" holds the text to sign (device id, user id and
 * time); the caller replaces it with SignUtils.generateSign of it.
 */
public class CommonParams {

    /**
     * Returns a new map on every call. When withUser is false, userId is "" both in the map and in
     * the sign text.
     */
    public static HashMap<String, String> getCommonParams(Context context, boolean withUser) {
        HashMap<String, String> params = new HashMap<String, String>();
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String userId = withUser ? PreferenceUtil.getInstance(context).getString("user_id") : "";
        String time = String.valueOf(System.currentTimeMillis());
        params.put("deviceId", deviceId == null ? "" : deviceId);
        params.put("userId", userId);
        params.put("channel", BuildConfig.CHANNEL_ID);
        params.put("version", BuildConfig.VERSION_NAME);
        params.put("platform", AppConst.PLATFORM_TYPE);
        params.put("time", time);
        // Uses the stored deviceId rather than the raw one, so a missing ANDROID_ID signs as ""
        // instead of "null".
        params.put("sign", params.get("deviceId") + userId + time);
        return params;
    }
}
