/*
 * Stand-in for Alipay's PayTask (billing SDK; no payment can be made here). pay answers in
 * Alipay's own result format, "resultStatus={...};memo={...};result={...}": unpaid, status 6001
 * (the user cancelled), unless a test has called answerPaid(true), when it answers 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean paid;

    /** For tests only: make pay answer paid (9000) or, again, cancelled (6001). */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * showLoading is ignored here; Alipay shows a loading view.
     */
    public synchronized String pay(String orderInfo, boolean showLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
