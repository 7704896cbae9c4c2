/* Stand-in for the WiFi master key pay SDK (billing SDK, not served): a request (shrunk names). */
package com.lantern.sdk.openapi;

public class e_2 {

    public final String what;
    /** appName, userId, merchantNo, merchantOrderNo, goodsName, orderAmount, sign, notifyUrl, appId, packageName. */
    public String b, d, e, f, g, h, i, j, l, m;

    public e_2(String what) {
        this.what = what;
    }
}
