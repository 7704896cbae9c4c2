package com.dalreren.recharge.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import java.security.MessageDigest;

/** Small helpers of the recharge library. */
public class SystemUtils {

    /** The url with key=value added to its query. */
    public static String putUrlValue(String url, String key, String value) {
        // Key and value are encoded. An existing key is not replaced; a second one is added.
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    /**
     * The MD5 of the app's signing certificate, as hex; "" when it has none.
     */
    public static String getAppSignNature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder hex = new StringBuilder();
            // Only the first signature is hashed.
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                // %02x with b & 0xff keeps two digits per byte, e.g. 10 gives "0a", for 32 hex
                // digits in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
