package com.tormedex.utils;

import com.dalreren.utils.Md5Util;

/**
 * Signatures of the requests sent to the server.
 */
public class SignUtils {

    /**
     * The MD5 of the text to sign, or "" when it can't be computed.
     */
    public static String generateSign(String text) {
        try {
            // A null text is signed as the empty string.
            return Md5Util.getMD5Str(text == null ? "" : text);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A file-name-safe key for the text (its MD5), used for the page cache's files and preferences.
     */
    public static String encode(String text) {
        // This is the same digest as generateSign, so changing either changes every cache file
        // name and preference key made from it.
        return generateSign(text);
    }
}
