/*
 * Shows the user's balance and the recharge ways fetched from the server, lets the user pick one
 * money option under one way, and sends that pick to RechargePayOrder to be paid. initData loads
 * the list in doInBackground and fills the adapter. A child click moves the adapter's selection,
 * and the pay button turns that selection plus the launching intent's extras into an order.
 * onActivityResult then refreshes the balance, shows a red packet or tips, and tells the static
 * listener.
 */
package com.tormedex.recharge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.mfxsydb.R;
import com.iss.view.common.ToastUtils;
import com.tormedex.AbsLoadActivity;
import com.tormedex.bean.RechargeListBeanInfo;
import com.tormedex.net.AbsNetAsyncTask;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.pay.Listener;
import com.tormedex.view.CustomExpandableListView;

import java.util.HashMap;

import app.shelf.RechargeExpandAdapter;

/**
 * The recharge list: the ways (call 206), each with its money options; the selected option is
 * paid through RechargePayOrder, whose result goes to the static listener (onSuccess when the
 * server counts the order paid, else onFail), with the red packet dialog when the answer holds
 * one. Extras: action, sourceWhere, operatefrom, partfrom (handed on with the order).
 */
public class RechargeListActivity extends AbsLoadActivity {

    /**
     * Marks results that come back from RechargePayOrder; onActivityResult ignores any other
     * request code.
     */
    private static final int REQUEST_PAY = 1;

    /**
     * Static, so it outlives any one activity and all instances share it. When it is null, results
     * are only shown on screen and not passed on.
     */
    public static Listener listener;

    private CustomExpandableListView listView;
    private TextView balanceView;
    private View payButton;
    private RechargeExpandAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_recharge_list);
    }

    @Override
    protected void initView() {
        listView = (CustomExpandableListView) findViewById(R.id.elv_recharge_list);
        balanceView = (TextView) findViewById(R.id.tv_recharge_balance);
        payButton = findViewById(R.id.btn_recharge_pay);
    }

    @Override
    protected void initData() {
        adapter = new RechargeExpandAdapter(this);
        listView.setAdapter(adapter);
        // The fetch runs in doInBackground, and any exception becomes a null result whose message
        // is kept in exception.
        new AbsNetAsyncTask<Void, Void, RechargeListBeanInfo>(this, true, true) {
            @Override
            protected RechargeListBeanInfo doInBackground(Void... params) {
                try {
                    return GiftTaskApi.getInstance(activity).getRechargeList();
                } catch (Exception e) {
                    exception = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RechargeListBeanInfo info) {
                super.onPostExecute(info);
                // A failed fetch or any status other than "0" only shows a toast and leaves the
                // adapter empty, so pay() returns early because there are no groups.
                if (info == null || !"0".equals(info.publicBean.getStatus())) {
                    ToastUtils.show(activity, getString(R.string.recharge_list_failed), Toast.LENGTH_SHORT);
                    return;
                }
                showBalance(info.remainSum, info.priceUnit);
                adapter.setData(info.ways, true);
                // Expands the first way so its money options show at once; an empty list has no
                // group 0 to expand.
                if (adapter.getGroupCount() > 0) {
                    listView.expandGroup(0);
                }
            }
        }.executeNew();
    }

    private void showBalance(String remainSum, String priceUnit) {
        // An empty or null balance keeps what the view already showed, so a reply without
        // remain_sum does not blank it.
        if (!TextUtils.isEmpty(remainSum)) {
            balanceView.setText(getString(R.string.recharge_balance, remainSum, priceUnit));
        }
    }

    @Override
    protected void setListener() {
        // Returning true marks the click as handled; the adapter keeps the single selected group
        // and child that pay() reads.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                adapter.setSelectedPosition(groupPosition, childPosition);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        if (adapter.getGroupCount() == 0) {
            return;
        }
        int group = adapter.getSelectedGroup();
        RechargeListBeanInfo.RechargeListBean way = (RechargeListBeanInfo.RechargeListBean) adapter.getGroup(group);
        RechargeListBeanInfo.RechargeMoneyBean money = (RechargeListBeanInfo.RechargeMoneyBean) adapter.getChild(group,
                adapter.getSelectedChild());
        HashMap<String, String> extraMap = new HashMap<String, String>();
        Intent from = getIntent();
        // action is always put, as "0" when the launching intent lacks it. The three string extras
        // are copied only when present. For example, action 3 with only partfrom yields {action=3,
        // partfrom=...}.
        extraMap.put("action", String.valueOf(from.getIntExtra("action", 0)));
        for (String key : new String[]{"sourceWhere", "operatefrom", "partfrom"}) {
            if (from.getStringExtra(key) != null) {
                extraMap.put(key, from.getStringExtra(key));
            }
        }
        Intent intent = new Intent(this, RechargePayOrder.class);
        intent.putExtra(RechargePayOrder.EXTRA_TYPE, way.type);
        intent.putExtra(RechargePayOrder.EXTRA_GOODS_ID, money.id);
        intent.putExtra(RechargePayOrder.EXTRA_MAP, extraMap);
        startActivityForResult(intent, REQUEST_PAY);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when RechargePayOrder finished without setting a result, for example when
        // it was left before onResult ran. In that case neither listener method is called.
        if (requestCode != REQUEST_PAY || data == null) {
            return;
        }
        HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra(RechargePayOrder.EXTRA_MAP);
        // On success the balance comes from the reply's remain_sum and price_unit, and the
        // listener gets the SDK's last status together with the whole map. The red packet dialog
        // follows only when the reply carried one.
        if (data.getBooleanExtra(RechargePayOrder.EXTRA_SUCCESS, false)) {
            showBalance(map.get("remain_sum"), map.get("price_unit"));
            if (listener != null) {
                listener.onSuccess(data.getIntExtra(RechargePayOrder.EXTRA_STATUS, 0), map);
            }
            String redPacket = data.getStringExtra(RechargePayOrder.EXTRA_RED_PACKET);
            if (!TextUtils.isEmpty(redPacket)) {
                new RechargeGiveRedEnvelopes(this, null).show(redPacket);
            }
        } else {
            // On failure the tips, if any, are shown before the listener hears onFail with the
            // same map.
            if (!TextUtils.isEmpty(map.get("tips"))) {
                ToastUtils.show(this, map.get("tips"), Toast.LENGTH_SHORT);
            }
            if (listener != null) {
                listener.onFail(map);
            }
        }
    }
}
