/* Stand-in for the WiFi master key pay SDK (billing SDK, not served): the API's factory. */
package com.lantern.sdk.openapi;

import android.app.Activity;

public class c_2 {

    public static a_2 a(Activity activity) {
        return new a_2(activity);
    }
}
