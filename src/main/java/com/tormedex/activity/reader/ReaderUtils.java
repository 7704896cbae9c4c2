package com.tormedex.activity.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.iss.view.common.ToastUtils;
import com.tormedex.utils.PreferenceUtil;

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

    /**
     * Whether chapter lists mark the paid chapters (setting "show_pay_record", on unless set off).
     */
    public static boolean getIsShowPayRecord(Context context) {
        return PreferenceUtil.getInstance(context).getBoolean("show_pay_record", true);
    }
}
