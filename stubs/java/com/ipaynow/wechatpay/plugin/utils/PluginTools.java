/* Stand-in for the WeChat-pay plugin's tools (billing SDK, not served): "k=v&k2=v2" to a map. */
package com.ipaynow.wechatpay.plugin.utils;

import java.net.URLDecoder;
import java.util.HashMap;

public class PluginTools {

    public static HashMap parseToMap(String text, boolean decode) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    map.put(pair.substring(0, eq), decode ? URLDecoder.decode(value, "UTF-8") : value);
                } catch (Exception e) {
                    map.put(pair.substring(0, eq), value);
                }
            }
        }
        return map;
    }
}
