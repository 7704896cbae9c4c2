/*
 * A confirm-or-cancel dialog whose buttons get their listeners from the caller; the class sets
 * none itself. setConfirmListener and setCancelListener use the views found in initView, so they
 * must be called after initView has run.
 */
package com.tormedex.dialog;

import android.content.Context;
import android.view.View;

import com.dz.mfxsydb.R;
import com.iss.app.BaseDialog;

/**
 * Asks before a book is removed: confirm and cancel buttons with the caller's listeners.
 */
public class BookOperateDialog extends BaseDialog {

    private View confirm;
    private View cancel;

    public BookOperateDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        setContentView(R.layout.dialog_book_operate);
    }

    @Override
    protected void initView() {
        confirm = findViewById(R.id.btn_book_operate_confirm);
        cancel = findViewById(R.id.btn_book_operate_cancel);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
    }

    /**
     * Returns this, so the two setters can be chained.
     */
    public BookOperateDialog setConfirmListener(View.OnClickListener listener) {
        confirm.setOnClickListener(listener);
        return this;
    }

    public BookOperateDialog setCancelListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        return this;
    }
}
