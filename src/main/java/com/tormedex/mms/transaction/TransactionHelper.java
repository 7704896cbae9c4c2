package com.tormedex.mms.transaction;

import android.content.Context;

/**
 * Keeps the application context for the payment transactions started later.
 */
public class TransactionHelper {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
