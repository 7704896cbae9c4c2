/* Replaces the iss framework's toast helper (library not available). */
package com.iss.view.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String text, int duration) {
        showText(context, text, duration);
    }

    public static void showResource(Context context, int resId, int duration) {
        showRes(context, resId, duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        showRes(context, resId, duration);
    }

    public static void showToast(Context context, String text, int duration) {
        showText(context, text, duration);
    }

    public static void showTextToast(Context context, String text, int duration) {
        showText(context, text, duration);
    }

    private static void showText(final Context context, final String text, final int duration) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    private static void showRes(final Context context, final int resId, final int duration) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, duration).show();
            }
        });
    }

    private static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
