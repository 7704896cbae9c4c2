/*
 * Reads a way type and a goods id from its intent, picks the matching pay SDK, and runs the SDK's
 * order on a new thread. The SDK reports back through three callbacks, each of which posts its
 * work to the UI thread. rechargeStatus updates the progress text and remembers the status, update
 * opens a page in the WebView, and onResult builds the result intent once and finishes. The
 * WebView turns the page's final rdopay address into a broadcast, and onDestroy releases the SDK.
 */
package com.tormedex.recharge.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalreren.recharge.bean.RechargeMsgResult;
import com.dalreren.recharge.logic.Observer;
import com.dalreren.recharge.netbean.OrderNotifyBeanInfo;
import com.dalreren.recharge.netbean.PublicResBean;
import com.dalreren.recharge.sdk.AbsSdkPay;
import com.dalreren.recharge.sdk.SdkAliPay;
import com.dalreren.recharge.sdk.SdkPayListener;
import com.dalreren.recharge.sdk.SdkRDO;
import com.dalreren.recharge.sdk.SdkWIFIPay;
import com.dalreren.recharge.utils.RechargeWayUtils;
import com.dz.mfxsydb.R;
import com.tormedex.AbsLoadActivity;

import java.util.HashMap;

/**
 * Places the chosen order and runs the SDK of its way (2 Alipay, 11 RDO, 16 and 18 WiFi key),
 * showing its progress, and hands the result back to the list: extras success, status (the SDK's
 * last status), map (the order's map with the user id, order number, balance "price_unit" and
 * "remain_sum", and the "tips" for the user) and redPacket. As the SDK's Observer it opens the
 * RDO pay page (what 209); that page ends on rdopay://result?err_code=..&errdes=.., which comes
 * back to the SDK as the broadcast com.broadcast.recharge.rdo.
 */
public class RechargePayOrder extends AbsLoadActivity implements SdkPayListener, Observer {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_GOODS_ID = "goodsId";
    public static final String EXTRA_MAP = "map";
    public static final String EXTRA_SUCCESS = "success";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_RED_PACKET = "redPacket";

    private TextView progressText;
    private WebView payPage;
    private AbsSdkPay sdk;
    private HashMap<String, String> extraMap;
    /**
     * Holds the last status seen by rechargeStatus, and is 0 until one arrives. It is returned
     * with the result whether the order succeeded or failed.
     */
    private int lastStatus;
    /**
     * Set by the first onResult so that any later result is dropped and the activity finishes only
     * once. It is only touched on the UI thread.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_recharge_pay_order);
    }

    @Override
    protected void initView() {
        progressText = (TextView) findViewById(R.id.tv_pay_progress);
        payPage = (WebView) findViewById(R.id.wv_pay_page);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        final String type = getIntent().getStringExtra(EXTRA_TYPE);
        final String goodsId = getIntent().getStringExtra(EXTRA_GOODS_ID);
        HashMap<String, String> map = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_MAP);
        // A missing map becomes an empty one, so onResult can always copy it.
        extraMap = map == null ? new HashMap<String, String>() : map;
        // Any type other than 2, 11, 16 or 18 ends at once with an error result and no SDK, so
        // orderEntry never runs and onDestroy has nothing to release.
        switch (RechargeWayUtils.getInt(type)) {
            case 2:
                sdk = new SdkAliPay(this, type, this);
                break;
            case 11:
                sdk = new SdkRDO(this, type, this);
                break;
            case 16:
            case 18:
                sdk = new SdkWIFIPay(this, type, this);
                break;
            default:
                onResult(new PublicResBean().error(13, "recharge type:" + type + " is not resolve", "暂不支持该支付方式"));
                return;
        }
        // orderEntry runs on a plain new thread rather than the UI thread, with this activity
        // passed as the listener for the callbacks below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sdk.orderEntry(goodsId, type, extraMap, RechargePayOrder.this);
            }
        }).start();
    }

    @Override
    protected void setListener() {
        payPage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("rdopay://result")) {
                    return false;
                }
                Uri result = Uri.parse(url);
                Intent intent = new Intent("com.broadcast.recharge.rdo");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("err_code", RechargeWayUtils.getInt(result.getQueryParameter("err_code")));
                intent.putExtra("errdes", result.getQueryParameter("errdes"));
                sendBroadcast(intent);
                return true;
            }
        });
    }

    @Override
    public void update(final RechargeMsgResult result) {
        // Only message 209 carries a page; the WebView is made visible and then loads the map's
        // url.
        if (result.what != 209) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payPage.setVisibility(View.VISIBLE);
                payPage.loadUrl(result.map.get("url"));
            }
        });
    }

    @Override
    public void rechargeStatus(final int status, PublicResBean bean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lastStatus = status;
                // Status 1, 3 and 4 set the ordering, paying and notifying texts; any other status
                // changes only lastStatus.
                if (status == 1) {
                    progressText.setText(R.string.recharge_ordering);
                } else if (status == 3) {
                    progressText.setText(R.string.recharge_paying);
                } else if (status == 4) {
                    progressText.setText(R.string.recharge_notifying);
                }
            }
        });
    }

    @Override
    public void onResult(final PublicResBean result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    return;
                }
                done = true;
                // Copies extraMap so the keys added below leave it unchanged.
                HashMap<String, String> map = new HashMap<String, String>(extraMap);
                Intent data = new Intent();
                boolean success = false;
                // Success needs an OrderNotifyBeanInfo whose result is "1". Any other bean, such
                // as the error built in initData, gives success false and no balance keys. The red
                // packet is passed on only on success.
                if (result instanceof OrderNotifyBeanInfo) {
                    OrderNotifyBeanInfo notify = (OrderNotifyBeanInfo) result;
                    success = "1".equals(notify.result);
                    map.put("price_unit", notify.priceUnit);
                    map.put("remain_sum", notify.remainSum);
                    data.putExtra(EXTRA_RED_PACKET, success ? notify.redPacketInfo : null);
                }
                // Tips are taken from any result bean, so a success and a failure can both carry a
                // message for the list to show.
                if (result != null && !TextUtils.isEmpty(result.tips)) {
                    map.put("tips", result.tips);
                }
                data.putExtra(EXTRA_SUCCESS, success);
                data.putExtra(EXTRA_STATUS, lastStatus);
                data.putExtra(EXTRA_MAP, map);
                // RESULT_OK is set in every case; the list tells success from failure by the
                // success extra, not by the result code.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // sdk stays null when the type was not supported.
        if (sdk != null) {
            sdk.orderDestroy();
        }
        super.onDestroy();
    }
}
