/*
 * Shows the user's accounts in a list. The layout set in onCreate makes the base class look up the
 * title and list, then fetch, then wire the back button. The accounts are fetched and parsed on
 * TaskExecutor's pool, and the result or a network-error toast is posted back to the UI thread.
 */
package com.tormedex.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dz.mfxsydb.R;
import com.iss.view.common.ToastUtils;
import com.tormedex.AbsLoadActivity;
import com.tormedex.activity.person.DianZhongCommonTitle;
import com.tormedex.bean.AccountOperateBeanInfo;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.GiftTaskApi;

import java.util.List;

import app.network.TaskExecutor;
import app.shelf.AccountSafeAdapter;

/**
 * Account safety: the social accounts of the user, each bound or with a bind button.
 */
public class AcountSafeActivity extends AbsLoadActivity {

    private DianZhongCommonTitle title;
    private AccountSafeAdapter adapter;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AbsLoadActivity's setContentView runs initView, initData and setListener in turn, so
        // title and adapter exist before initData uses them.
        setContentView(R.layout.ac_account_safe);
    }

    @Override
    protected void initView() {
        title = (DianZhongCommonTitle) findViewById(R.id.include_top_title_item);
        adapter = new AccountSafeAdapter(this);
        ((ListView) findViewById(R.id.lv_account_safe)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        title.setTitle(getString(R.string.person_account_safe));
        // The server call runs off the UI thread; the adapter is only touched back on it through
        // runOnUiThread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<AccountOperateBeanInfo.AccountInfoBean> accounts =
                            AccountOperateBeanInfo.parse(GiftTaskApi.getInstance(AcountSafeActivity.this).getAccounts());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.updateAccounts(accounts, true);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, from the request or the parse, lands here and shows the same
                    // network toast.
                    alog.logException(e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(AcountSafeActivity.this, getString(R.string.net_work_notuse), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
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
