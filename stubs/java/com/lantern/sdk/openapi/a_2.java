/*
 * Stand-in for the WiFi master key pay SDK (billing SDK; no payment can be made here), shrunk
 * names kept. a(): is the WiFi master key app (com.snda.wifilocating) installed; b(): can it pay
 * (any installed version here); a(request): the app's answer comes back to the paying app as the
 * broadcast "com.broadcast.wifi.pay" with "err_code" and "errdes": unpaid, 1 (cancelled), unless
 * a test has called answerPaid(true), when it is 0 (paid); c(): let go of the activity.
 */
package com.lantern.sdk.openapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class a_2 {

    public static final String WIFI_KEY_PACKAGE = "com.snda.wifilocating";

    private static volatile boolean paid;

    private Activity activity;

    /** For tests only: make the pay answer paid (0) or, again, cancelled (1). */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    a_2(Activity activity) {
        this.activity = activity;
    }

    public boolean a() {
        try {
            activity.getPackageManager().getPackageInfo(WIFI_KEY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean b() {
        return a();
    }

    public boolean a(e_2 request) {
        final Activity target = activity;
        if (target == null || !"pay".equals(request.what)) {
            return false;
        }
        final boolean answerPaid = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent answer = new Intent("com.broadcast.wifi.pay");
                answer.addCategory(Intent.CATEGORY_DEFAULT);
                answer.putExtra("err_code", answerPaid ? 0 : 1);
                answer.putExtra("errdes", answerPaid ? "支付成功" : "用户取消支付");
                target.sendBroadcast(answer);
            }
        });
        return true;
    }

    public void c() {
        activity = null;
    }
}
