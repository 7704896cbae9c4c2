package com.dalreren.recharge.utils;

/** Recharge way types, as the server names them ("2" Alipay, "11" RDO, "16"/"18" WiFi key...). */
public class RechargeWayUtils {

    /** The type as a number; -1 when it is none. */
    public static int getInt(String type) {
        try {
            // Spaces are trimmed, so " 16 " gives 16. Null or non-numbers throw a
            // RuntimeException, which gives -1.
            return Integer.parseInt(type.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
