/*
 * Shows the user id and balance from PreferenceUtil at once, then asks UserManager for fresh user
 * info on a background thread and shows the preferences again when that returns. Callers open it
 * through launch.
 */
package com.tormedex.activity.person;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.AbsLoadActivity;
import com.tormedex.lib.utils.alog;
import com.tormedex.utils.PreferenceUtil;
import com.tormedex.utils.UserManager;

import java.util.HashMap;

import app.network.TaskExecutor;

/**
 * The account page: the user's id and balance, refreshed from the server when it opens.
 */
public class PersonAccountActivity extends AbsLoadActivity {

    private DianZhongCommonTitle title;
    private TextView userIdView;
    private TextView balanceView;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, PersonAccountActivity.class));
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_person_account);
    }

    @Override
    protected void initView() {
        title = (DianZhongCommonTitle) findViewById(R.id.include_top_title_item);
        userIdView = (TextView) findViewById(R.id.tv_account_user_id);
        balanceView = (TextView) findViewById(R.id.tv_account_balance);
    }

    @Override
    protected void initData() {
        title.setTitle(getString(R.string.person_account));
        // The first show uses whatever is stored, so the page is not blank while the request runs.
        show();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The call is made on the TaskExecutor thread, off the UI thread; views are
                    // touched only through runOnUiThread, as Android requires.
                    UserManager.getInstance().fetchUserInfo(new HashMap<String, String>(), PersonAccountActivity.this, true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show();
                        }
                    });
                } catch (Exception e) {
                    // On failure the page keeps the values from the first show.
                    alog.logException(e);
                }
            }
        });
    }

    private void show() {
        PreferenceUtil prefs = PreferenceUtil.getInstance(this);
        userIdView.setText(getString(R.string.person_user_id, prefs.getUserId()));
        // An empty remaining sum shows as "0"; the unit comes from the stored price unit.
        balanceView.setText(getString(R.string.person_balance,
                TextUtils.isEmpty(prefs.getRemainSum()) ? "0" : prefs.getRemainSum(), prefs.getPriceUnit()));
    }

    @Override
    protected void setListener() {
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
