/* Stand-in for the WeChat-pay plugin's string tools (billing SDK, not served). */
package com.ipaynow.wechatpay.plugin.utils;

public class StringUtils {

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
