/*
 * Shows the stored user id and logs the device in with one tap. After onCreate sets the layout,
 * initView looks up the title bar, account text and button, initData fills them, and setListener
 * wires back and login. The login result comes back through a Listener: success closes the page
 * with RESULT_OK for the caller, and failure leaves it open for another try.
 */
package com.tormedex.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.mfxsydb.R;
import com.iss.view.common.ToastUtils;
import com.tormedex.AbsLoadActivity;
import com.tormedex.activity.person.DianZhongCommonTitle;
import com.tormedex.pay.Listener;
import com.tormedex.utils.PreferenceUtil;
import com.tormedex.utils.UserManager;

import java.util.Map;

/**
 * The login page: shows this device's account and logs it in with one key (UserManager.quickLogin).
 */
public class LoginActivity extends AbsLoadActivity {

    private DianZhongCommonTitle title;
    private TextView accountView;
    private View loginButton;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initView runs, since findViewById searches only the
        // inflated content.
        setContentView(R.layout.ac_login);
    }

    @Override
    protected void initView() {
        title = (DianZhongCommonTitle) findViewById(R.id.include_top_title_item);
        accountView = (TextView) findViewById(R.id.tv_login_account);
        loginButton = findViewById(R.id.btn_login_onekey);
    }

    @Override
    protected void initData() {
        title.setTitle(getString(R.string.login_title));
        String userId = PreferenceUtil.getInstance(this).getUserId();
        // An empty or missing id shows the no-account text; otherwise the id is formatted into
        // person_user_id, e.g. id 123 fills its placeholder.
        accountView.setText(TextUtils.isEmpty(userId) ? getString(R.string.login_no_account)
                : getString(R.string.person_user_id, userId));
    }

    @Override
    protected void setListener() {
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the request is pending so repeated taps cannot start a second
                // quickLogin; only onFail turns it back on, since success closes the page.
                loginButton.setEnabled(false);
                UserManager.getInstance().quickLogin(LoginActivity.this, new Listener() {
                    @Override
                    public void onSuccess(int status, Map<String, String> data) {
                        ToastUtils.show(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(Map<String, String> data) {
                        loginButton.setEnabled(true);
                        ToastUtils.show(LoginActivity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }
}
