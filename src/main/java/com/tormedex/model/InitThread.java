package com.tormedex.model;

import android.content.Context;

/**
 * The work of the app's first start, off the main thread.
 */
public class InitThread extends Thread {

    private final Context context;

    public InitThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
    }
}
