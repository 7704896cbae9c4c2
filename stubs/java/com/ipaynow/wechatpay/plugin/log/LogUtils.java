/* Stand-in for the WeChat-pay plugin's log (billing SDK, not served). */
package com.ipaynow.wechatpay.plugin.log;

import android.util.Log;

public class LogUtils {

    public static void error(String msg) {
        Log.e("ipaynow", String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d("ipaynow", String.valueOf(msg));
    }
}
