package com.tormedex.activity.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.iss.view.common.ToastUtils;
import com.tormedex.bean.CatelogInfo;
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
                // A dialog on a finishing activity would go with it; a toast on the application
                // context outlives the screen.
                if (activity.isFinishing()) {
                    ToastUtils.showToast(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                } else {
                    new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
    }

    /** Opens the reader at the position of the chapter. */
    public static void openBook(Context context, CatelogInfo catelog, long pos) {
        // Changes the caller's object; the position travels in the extra, and ReaderActivity opens
        // the chapter there.
        catelog.currentPos = pos;
        Intent intent = new Intent(context, ReaderActivity.class).putExtra("catelog", catelog);
        // A context that is not an activity has no task to start in, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Whether the book's text is masked (setting "read_mask_" + book id), so that it is not handed out. */
    public static boolean readMask(Context context, String bookId) {
        // False when the setting was never stored.
        return PreferenceUtil.getInstance(context).getBoolean("read_mask_" + bookId, false);
    }

    /** Whether chapter lists show the fee tips (setting "show_pay_record", on unless turned off). */
    public static boolean getIsShowPayRecord(Context context) {
        return PreferenceUtil.getInstance(context).getBoolean("show_pay_record", true);
    }
}
