package com.dalreren.utils;

import java.security.MessageDigest;

/**
 * MD5 digests.
 */
public class Md5Util {

    /**
     * The MD5 digest of the text's UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String getMD5Str(String text) throws Exception {
        // A null text throws NullPointerException.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest) {
            // Two digits per byte, 00 to ff; e.g. byte -1 gives "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
