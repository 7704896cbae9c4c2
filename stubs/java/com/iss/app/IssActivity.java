/* Replaces the iss framework's base Activity (library not available). */
package com.iss.app;

import android.app.Activity;
import android.content.Context;

public abstract class IssActivity extends Activity {

    public static void showActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, 0);
        }
    }
}
