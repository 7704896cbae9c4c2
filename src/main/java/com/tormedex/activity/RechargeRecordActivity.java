/*
 * Loads the user's recharge records in a background task and lists them, showing an empty view
 * when none are listed.
 */
package com.tormedex.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dz.mfxsydb.R;
import com.tormedex.AbsLoadActivity;
import com.tormedex.bean.RechargeRecordBean;
import com.tormedex.net.AbsNetAsyncTask;
import com.tormedex.net.GiftTaskApi;

import app.shelf.RechargeRecordAdapter;

/** The user's recharge records (call 194). */
public class RechargeRecordActivity extends AbsLoadActivity {

    private RecyclerView recordList;
    private View emptyView;
    private RechargeRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_recharge_record);
    }

    @Override
    protected void initView() {
        recordList = (RecyclerView) findViewById(R.id.rv_recharge_record);
        emptyView = findViewById(R.id.tv_recharge_record_empty);
    }

    @Override
    protected void initData() {
        adapter = new RechargeRecordAdapter(this);
        recordList.setAdapter(adapter);
        new AbsNetAsyncTask<Void, Void, RechargeRecordBean>(this, true, true) {
            @Override
            protected RechargeRecordBean doInBackground(Void... params) {
                try {
                    // Runs off the UI thread; any failure is caught, its message kept in the
                    // task's exception field, and null returned.
                    return GiftTaskApi.getInstance(activity).getRechargeRecords();
                } catch (Exception e) {
                    exception = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RechargeRecordBean bean) {
                super.onPostExecute(bean);
                // Only an answer with status "0" fills the list; a null answer or any other status
                // leaves the adapter as it was.
                if (bean != null && "0".equals(bean.publicBean.getStatus())) {
                    adapter.setData(bean.records, true);
                }
                // Checked after every result, so both a failed request and a successful empty list
                // show the empty view.
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }.executeNew();
    }

    @Override
    protected void setListener() {
    }
}
