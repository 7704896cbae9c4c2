/*
 * Runs one payment through an external payment client: orderEntry places a server order, checks
 * that the reply carries the fields the client needs, launches the client through the UI thread
 * and then registers a receiver for the result broadcast. The receiver handles a single broadcast,
 * unregistering itself first, and only result code 0 goes on to notify the server on a background
 * task. Progress goes out through listener.rechargeStatus in the order 1, then 2 or 3, then 4 and
 * 5 or 6, and the final bean goes through listener.onResult. orderDestroy unregisters any pending
 * receiver and calls c() on mApi if one was created.
 */
package com.dalreren.recharge.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.dalreren.recharge.logic.Observer;
import com.dalreren.recharge.net.NetCommonParamUtils;
import com.dalreren.recharge.net.RechargeAsyncTask;
import com.dalreren.recharge.netbean.OrderBeanWIFIPay;
import com.dalreren.recharge.netbean.OrderNotifyBeanInfo;
import com.dalreren.recharge.netbean.PublicResBean;
import com.dalreren.utils.PayLog;
import com.lantern.sdk.openapi.a_2;
import com.lantern.sdk.openapi.c_2;
import com.lantern.sdk.openapi.e_2;

import java.util.ArrayList;
import java.util.HashMap;

public class SdkWIFIPay extends AbsSdkPay {

    private Activity mActivity;

    /**
     * Created by c_2.a from the activity on the first startPay and reused afterwards; null until
     * then, which orderDestroy checks.
     */
    private a_2 mApi;

    /**
     * Non-null only while a result is awaited; unRegisterWIFIBroadcastReceiver nulls it, so one
     * registration acts on at most one broadcast.
     */
    private BroadcastReceiver wifiBroadcastReceiver;

    public SdkWIFIPay(Activity activity, String payType, SdkPayListener listener) {
        super(activity, payType, listener);
        mActivity = activity;
    }

    /**
     * 注册wifi支付接收者
     */
    private void registerWIFIBroadcastReceiver(final OrderBeanWIFIPay orderBean) {
        // The anonymous receiver closes over orderBean so the server notification carries that
        // order's orderNum.
        wifiBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // Broadcasts with another action or no action are ignored and leave the receiver
                // registered.
                if (TextUtils.isEmpty(action) || !action.equals("com.broadcast.wifi.pay")) {
                    return;
                }
                // Unregistering before any work means a second broadcast for the same order cannot
                // start a second server notification.
                unRegisterWIFIBroadcastReceiver();
                new RechargeAsyncTask<Void, Void, PublicResBean>() {
                    @Override
                    protected PublicResBean doInBackground(Void... params) {
                        PublicResBean notifyBean = null;
                        // A missing err_code reads as 99 and falls into the default branch.
                        int errCode = intent.getIntExtra("err_code", 99);
                        String errDes = intent.getStringExtra("errdes");
                        // Mapping: 0 gives 1, 1 and 2 keep 4, anything else gives 2; for example
                        // err_code 18 from orderQueryStart gives 2. Only 1 continues past the
                        // check below.
                        int dzResult = 4;
                        switch (errCode) {
                            case 0://成功
                                dzResult = 1;
                                break;
                            case 1:
                            case 2:
                                break;
                            default:
                                dzResult = 2;
                                break;
                        }
                        if (1 != dzResult) {
                            // Failures return here with the client's code and description, so no
                            // server notification and no rechargeStatus are sent for them.
                            return new PublicResBean().error(errCode, errDes, errDes);
                        }
                        //一下是通知部分代码
                        try {
                            ArrayList<HashMap<String, String>> orders = new ArrayList<>();
                            HashMap<String, String> orderNumMap = new HashMap<>();
                            orderNumMap.put("orderNum", orderBean.orderNum);
                            // The result is sent as "0" whatever errCode was, since only code 0
                            // reaches this point.
                            orderNumMap.put("result", String.valueOf(0));
                            orderNumMap.put("desc", errDes + ",dzResult：" + dzResult);
                            orderNumMap.put("resultInfo", "");
                            orders.add(orderNumMap);
                            PayLog.i("正在通知服务端");
                            listener.rechargeStatus(4, null);//返回充值状态码给接入方，正在充值
                            //通知
                            for (int i = 0; i < 2; i++) {
                                notifyBean = notifyServer(type, orders, 2);
                                if (notifyBean != null && notifyBean instanceof OrderNotifyBeanInfo) {
                                    OrderNotifyBeanInfo bean = (OrderNotifyBeanInfo) notifyBean;
                                    PayLog.i("充值通知结果: " + bean.toString());
                                    if (TextUtils.equals("1", bean.result)) {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            // The final status follows the last reply: 5 when its pubStatus is
                            // "0", 6 otherwise, including a null reply.
                            if (notifyBean != null && TextUtils.equals(notifyBean.pubStatus, "0")) {
                                listener.rechargeStatus(5, notifyBean);
                            } else {
                                listener.rechargeStatus(6, notifyBean);
                            }
                            return notifyBean;
                        } catch (Exception e) {
                            PayLog.i("通知失败，通讯发生异常");
                            PayLog.printStackTrace(e);
                            // Any exception while notifying becomes error 12; if it is thrown
                            // before the status branch, neither 5 nor 6 is sent.
                            return new PublicResBean().error(12, e);
                        }
                    }

                    @Override
                    protected void onPostExecute(PublicResBean notifyBean) {
                        super.onPostExecute(notifyBean);
                        listener.onResult(notifyBean);
                        if (notifyBean != null && notifyBean instanceof OrderNotifyBeanInfo) {
                            PayLog.i("响应数据：" + notifyBean);
                        } else {
                            PayLog.e("通知失败！");
                        }
                    }
                }.executeNew();

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.broadcast.wifi.pay");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // From API 33 a receiver registered at runtime must declare whether it is exported; older
        // releases take the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//只接收本应用发出的支付结果
            mContext.registerReceiver(wifiBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(wifiBroadcastReceiver, filter);
        }
    }


    /**
     * 解注册广播
     */
    private void unRegisterWIFIBroadcastReceiver() {
        if (wifiBroadcastReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; ignoring it lets both onReceive and orderDestroy call this.
                mContext.unregisterReceiver(wifiBroadcastReceiver);
            } catch (Exception e) {

            }
            // Nulling afterwards makes any later call a no-op.
            wifiBroadcastReceiver = null;
        }
    }


    @Override
    public void orderEntry(final String goodsId, final String payChannel,
                           final HashMap<String, String> orderInfoMap,
                           final Observer observer) {
        // Status 1 goes out before the order call; every failure exit below sends onResult with
        // error 20 and then status 2.
        listener.rechargeStatus(1, null);
        //1.下单
        PublicResBean publicResBean = makeOrder(goodsId, payChannel, orderInfoMap);
        // makeOrder returns its result directly, so orderEntry waits for the order reply before
        // doing anything else.
        if (publicResBean == null || publicResBean.errorType != 0) {
            listener.onResult(new PublicResBean().error(20, "下订单失败"));
            listener.rechargeStatus(2, null);
            return;
        }

        // The reply must have pubStatus "0" and be an OrderBeanWIFIPay, because the cast and field
        // checks below depend on that type.
        if (!("0".equals(publicResBean.pubStatus) && publicResBean instanceof OrderBeanWIFIPay)) {//订单信息错误
            listener.onResult(new PublicResBean().error(20, "下订单失败"));
            listener.rechargeStatus(2, null);
            return;
        }
        OrderBeanWIFIPay orderBean = ((OrderBeanWIFIPay) publicResBean);
        // These four fields are passed to the client in pay(); an order lacking any of them is
        // rejected before the client is launched.
        if (TextUtils.isEmpty(orderBean.sign) ||
                TextUtils.isEmpty(orderBean.appId) ||
                TextUtils.isEmpty(orderBean.merchantNo) ||
                TextUtils.isEmpty(orderBean.merchantOrderNo)) {//支付参数不为空
            listener.onResult(new PublicResBean().error(20, "下订单失败"));
            listener.rechargeStatus(2, null);
            return;
        }
        setParamOrderNum(orderBean, orderInfoMap);

        //4.调用SDK唤起第三方
        startPay(orderBean);
        //5.监听广播，
        registerWIFIBroadcastReceiver(orderBean);

        // Status 3 means the launch was requested and the receiver registered, not that payment
        // succeeded.
        listener.rechargeStatus(3, orderBean);
    }

    /**
     * 启动支付
     */
    private void startPay(final OrderBeanWIFIPay orderBean) {
        if (mApi == null) {
            mApi = c_2.a(mActivity);
        }
        // The client checks and launch go through runOnUiThread; their failures report error 18
        // via onResult but send no rechargeStatus and leave the receiver registered until
        // orderDestroy.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mApi == null) {
                    mApi = c_2.a(mActivity);
                }
                // Both checks on mApi must pass for pay() to run; failing the first gives the
                // not-installed message, failing the second the version-too-low message.
                if (mApi.a()) {
                    if (mApi.b()) {
                        pay(orderBean);
                    } else {
                        listener.onResult(new PublicResBean().error(18, "WIFI客户端版本过低", "WIFI客户端版本过低，请更新您的客户端."));
                    }
                } else {
                    listener.onResult(new PublicResBean().error(18, "WIFI客户端未安装", "您未安装WIFI万能钥匙客户端，请您安装客户端"));
                }
            }
        });
    }

    private void pay(OrderBeanWIFIPay orderBean) {
        // Builds the request named "pay" from the order fields, the user id from
        // NetCommonParamUtils and this app's package name, then hands it to mApi.
        e_2 e = new e_2("pay");
        e.l = orderBean.appId;
        e.b = orderBean.appName;
        e.d = NetCommonParamUtils.getUserId();
        e.m = mActivity.getPackageName();
        e.g = orderBean.goodsName;
        e.h = orderBean.orderAmount;
        e.e = orderBean.merchantNo;
        e.f = orderBean.merchantOrderNo;
        e.j = orderBean.notifyUrl;
        e.i = orderBean.sign;
        mApi.a(e);
    }

    @Override
    public void orderDestroy() {
        // Unregistering first means a result broadcast arriving after teardown is not processed.
        unRegisterWIFIBroadcastReceiver();
        if (mApi != null) {
            mApi.c();
        }
    }

    @Override
    public void orderQueryStart() {
        //模拟广播返回支付结果
        Intent intent = new Intent("com.broadcast.wifi.pay", null);
        intent.putExtra("err_code", 18);
        mContext.sendBroadcast(intent);
    }

}
