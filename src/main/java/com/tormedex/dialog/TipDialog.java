/*
 * Collects a title, message, cancel behaviour and theme through chained setters, then builds and
 * shows a one-button AlertDialog in show. Nothing is built until show, so setters called
 * afterwards do not change a dialog already shown, and each show builds a new dialog.
 */
package com.tormedex.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message with a title and a button to close it, set up with chained setters.
 */
public class TipDialog {

    private final Context context;
    private String title;
    private String message;
    private boolean cancelable = true;
    /**
     * False unless set, so a touch outside the dialog does not close it.
     */
    private boolean canceledOnTouchOutside;
    /**
     * 0 unless setTheme is called; show passes the value to AlertDialog.Builder as it is.
     */
    private int theme;

    public TipDialog(Context context) {
        this.context = context;
    }

    public TipDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public TipDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TipDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TipDialog setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    /**
     * The dialog's theme, as AlertDialog takes it.
     */
    public TipDialog setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public AlertDialog show() {
        AlertDialog dialog = new AlertDialog.Builder(context, theme).setTitle(title).setMessage(message)
                .setCancelable(cancelable).setPositiveButton(android.R.string.ok, null).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
