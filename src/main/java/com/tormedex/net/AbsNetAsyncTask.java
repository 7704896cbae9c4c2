package com.tormedex.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

/**
 * A server or database task for a screen: while it runs, a loading dialog (or the given progress
 * view) shows; doInBackground's failure message goes into exception. A task that ends after its
 * screen is destroyed leaves the dialog alone: the screen's windows are gone with it.
 */
public abstract class AbsNetAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected Activity activity;
    protected String exception;

    private final boolean showDialog;
    private final boolean cancelable;
    private final boolean cancelTaskWithDialog;
    private final View progressView;
    private ProgressDialog dialog;

    public AbsNetAsyncTask(Activity activity, boolean showDialog, boolean cancelable) {
        this(activity, showDialog, cancelable, null, cancelable);
    }

    /**
     * With a progress view, that view shows instead of the dialog. cancelable lets Back close the
     * dialog; cancelTaskWithDialog makes that close cancel the task too.
     */
    public AbsNetAsyncTask(Activity activity, boolean showDialog, boolean cancelable, View progressView, boolean cancelTaskWithDialog) {
        this.activity = activity;
        this.showDialog = showDialog;
        this.cancelable = cancelable;
        this.cancelTaskWithDialog = cancelTaskWithDialog;
        this.progressView = progressView;
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeNew(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected void onPreExecute() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        } else if (showDialog && activity != null && !activity.isFinishing()) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(cancelable);
            if (cancelTaskWithDialog) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        cancel(true);
                    }
                });
            }
            dialog.show();
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        hideProgress();
    }

    @Override
    protected void onCancelled() {
        hideProgress();
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
