package com.tormedex.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dz.mfxsydb.BuildConfig;

/**
 * Facts about this install and device.
 */
public class DeviceUtil {

    public static String getChannel(Context context) {
        // This is fixed per build by BuildConfig, not read from the device.
        return BuildConfig.CHANNEL_ID;
    }

    /**
     * The SIM's phone number, or "" when the device doesn't tell.
     */
    public static String getPhoneNumber(Context context) {
        // Without phone permission getLine1Number throws SecurityException, a RuntimeException, so
        // the answer is "" then too.
        try {
            String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return number == null ? "" : number;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
