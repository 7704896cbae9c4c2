package com.dalreren.recharge.net;

import android.os.AsyncTask;

/** The recharge library's background task; executeNew runs it on the shared pool. */
public abstract class RechargeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeNew(Params... params) {
        // The shared pool runs tasks in parallel, unlike execute(), which runs them one at a time
        // on newer Android.
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
