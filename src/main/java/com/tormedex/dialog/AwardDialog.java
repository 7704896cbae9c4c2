package com.tormedex.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.iss.app.BaseDialog;

/**
 * The red packet of a task's award: what it was for (type 1 a task done, 2 a share made) and
 * the amount given, with a button that closes it.
 */
public class AwardDialog extends BaseDialog {

    private final String amount;
    private final int type;
    private TextView title;
    private TextView amountView;
    private View close;

    /**
     * amount is shown as given, with no formatting.
     */
    public AwardDialog(Context context, String amount, int type) {
        super(context, R.style.dialog_normal);
        this.amount = amount;
        this.type = type;
        setContentView(R.layout.dialog_award);
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.tv_award_title);
        amountView = (TextView) findViewById(R.id.tv_award_amount);
        close = findViewById(R.id.btn_award_close);
    }

    @Override
    protected void initData() {
        // Any type other than 2 shows the task text, not only type 1.
        title.setText(type == 2 ? R.string.award_share_done : R.string.award_task_done);
        amountView.setText(amount);
    }

    @Override
    protected void setListener() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
