package com.tormedex.activity.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.iss.view.common.ToastUtils;

/**
 * Helpers of the reader.
 */
public class ReaderUtils {

    /**
     * Tells the user a message: in a dialog while the activity is up, else in a toast. Callable
     * from any thread.
     */
    public static void dialogOrToast(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    ToastUtils.showToast(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                } else {
                    new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
    }
}
