/*
 * Runs an RDO payment whose result arrives as a broadcast. orderEntry places the order, registers
 * a receiver for com.broadcast.recharge.rdo, and hands the pay URL to the observer as message 209.
 * When that broadcast arrives, the receiver removes itself, and a RechargeAsyncTask maps the
 * broadcast's err_code to an outcome, notifies the server with retries on success, and reports
 * status and result to the listener. The receiver field is the only state kept between calls, and
 * orderDestroy clears it if no broadcast comes.
 */
package com.dalreren.recharge.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dalreren.recharge.bean.RechargeMsgResult;
import com.dalreren.recharge.logic.Observer;
import com.dalreren.recharge.net.RechargeAsyncTask;
import com.dalreren.recharge.netbean.OrderBeanRDO;
import com.dalreren.recharge.netbean.OrderNotifyBeanInfo;
import com.dalreren.recharge.netbean.PublicResBean;
import com.dalreren.utils.PayLog;
import com.dalreren.recharge.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SdkRDO extends AbsSdkPay {

    /**
     * Non-null only between registration in orderEntry and either the first matching broadcast or
     * orderDestroy.
     */
    private BroadcastReceiver rdoBroadcastReceiver = null;

    public SdkRDO(Context context, String type, SdkPayListener listener) {
        super(context, type, listener);
    }

    // register Broadcast Receiver
    private void registerRDOBroadcastReceiver(final OrderBeanRDO orderBeanRDO) {
        // Built per order so the callback can read this order's number and resultInfo from
        // orderBeanRDO.
        rdoBroadcastReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, final Intent intent) {

                String action = intent.getAction();
                if(!TextUtils.isEmpty(action) && action.equals("com.broadcast.recharge.rdo"))
                {
                    // Removed before any work, so a second broadcast for the same order finds no
                    // receiver and is ignored.
                    unRegisterRDOBroadcastReceiver();
                    new RechargeAsyncTask<Void, Void, PublicResBean>() {

                        @Override
                        protected PublicResBean doInBackground(Void... params) {
                            PublicResBean oneReturnBaseBean = null;
                            // A missing err_code defaults to 99, which falls into the failure
                            // branch: 0 means success, 1 and 2 cancel, anything else failure.
                            int errCode = intent.getIntExtra("err_code", 99);
                            String errDesc = intent.getStringExtra("errdes");

                            int result;
                            switch (errCode) {
                                case 0:
                                    // 计费成功
                                    result = 1;
                                    break;
                                case 1:
                                case 2:
                                    //取消
                                    result = 4;
                                    break;
                                default:
                                    result = 2;
                                    break;
                            }

                            // Cancel and failure return an error bean carrying err_code and errdes
                            // as received, and no server notification is made for them. For
                            // example, err_code 2 yields error 2 with the broadcast's text.
                            if (1 != result) {
                                oneReturnBaseBean = new PublicResBean().error(errCode, errDesc);
                            } else {
                                try {
                                    // The success report holds one entry built from the order bean
                                    // plus the broadcast's description.
                                    ArrayList<HashMap<String,String>> al = new ArrayList<HashMap<String, String>>();
                                    HashMap<String,String> hm = new HashMap<String,String>();
                                    hm.put("orderNum",orderBeanRDO.orderNum);
                                    hm.put("result",String.valueOf(result));
                                    hm.put("desc",errDesc);
                                    hm.put("resultInfo",orderBeanRDO.resultInfo);
                                    al.add(hm);
                                    PayLog.i("正在通知服务端");
                                    // Status 3 is sent again, now with a null bean, as notifying
                                    // begins.
                                    listener.rechargeStatus(3,null);
                                    // Up to three attempts, each after a 3 second wait, so this
                                    // task can block about 9 seconds plus request time. The loop
                                    // stops early when the server answers result "1" or returns a
                                    // bean that is not an OrderNotifyBeanInfo; after three answers
                                    // without "1", the last one is returned.
                                    for(int trySum = 0;trySum < 3;trySum++)
                                    {
                                        SystemClock.sleep(3000);
                                        PublicResBean notifyServerBaseBean = notifyServer(type,al);
                                        oneReturnBaseBean = notifyServerBaseBean;
                                        if(notifyServerBaseBean != null && notifyServerBaseBean instanceof  OrderNotifyBeanInfo)
                                        {
                                            OrderNotifyBeanInfo orderNotifyBeanInfo = (OrderNotifyBeanInfo) notifyServerBaseBean;
                                            if(TextUtils.equals("1",orderNotifyBeanInfo.result)) {
                                                PayLog.i("充值通知结果: " + orderNotifyBeanInfo.toString());
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception while reporting replaces the answer with error
                                    // 12.
                                    PayLog.i("通知失败，通讯发生异常");
                                    PayLog.printStackTrace(e);
                                    oneReturnBaseBean = new PublicResBean().error(12,e);
                                }
                            }

                            return oneReturnBaseBean;
                        }

                        @Override
                        protected void onPostExecute(PublicResBean baseBean) {
                            super.onPostExecute(baseBean);
                            // Cancel and failure beans pass through the same pubStatus check as a
                            // server answer, and onResult then receives the bean even when it is
                            // null.
                            if(baseBean != null && TextUtils.equals(baseBean.pubStatus, "0"))
                            {
                                listener.rechargeStatus(5,baseBean);
                            }else
                            {
                                listener.rechargeStatus(6,baseBean);
                            }

                            listener.onResult(baseBean);

                            if(null != baseBean && baseBean instanceof OrderNotifyBeanInfo)
                            {
                                PayLog.i("响应数据："+ baseBean);
                            }else
                            {
                                PayLog.e("通知失败！");
                            }
                        }
                    }.executeNew();
                }
            }
        };

        // add recharge intent filter
        IntentFilter rechargeIntentFilter = new IntentFilter();
        rechargeIntentFilter.addAction("com.broadcast.recharge.rdo");
        rechargeIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // From API 33 the receiver is registered as not exported, so only broadcasts from within
        // this app reach it; older versions register without that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {// only the results that this app sends
            mContext.registerReceiver(rdoBroadcastReceiver, rechargeIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(rdoBroadcastReceiver, rechargeIntentFilter);
        }
    }

    // unregister receiver
    private void unRegisterRDOBroadcastReceiver() {
        // Can be called more than once: the null check and the nulling afterwards turn later calls
        // into no-ops. Any exception from unregisterReceiver, such as for a receiver already
        // removed, is discarded.
        if (rdoBroadcastReceiver != null) {
            try {
                mContext.unregisterReceiver(rdoBroadcastReceiver);
            }catch (Exception e) {

            }
            rdoBroadcastReceiver = null;
        }
    }

    /**
     * Removes a receiver that is still waiting because no broadcast has arrived.
     */
    @Override
    public void orderDestroy() {
        unRegisterRDOBroadcastReceiver();
    }

    @Override
    public void orderEntry(String againExtra, String smsExtra, HashMap<String, String> extraMap, Observer observer) {
        listener.rechargeStatus(1,null);
        PublicResBean orderBase = makeOrder(againExtra, smsExtra, extraMap);
        // Each failure path reports error 20 first, then status 2 with whatever bean makeOrder
        // returned.
        if (orderBase != null && orderBase.errorType == 0) {
            if("0".equals(orderBase.pubStatus))
            {
                if(orderBase instanceof OrderBeanRDO)
                {
                    OrderBeanRDO beanRDO = (OrderBeanRDO) orderBase;
                    setParamOrderNum(beanRDO,extraMap);

                    // The receiver is registered before the URL goes out, so the result broadcast
                    // is already being listened for when the payment starts.
                    if(!TextUtils.isEmpty(beanRDO.payUrl))
                    {
                        registerRDOBroadcastReceiver(beanRDO);
                        String url = beanRDO.payUrl;

                        // A phone number found in extraMap is added to the URL as phoneNum.
                        String mobilePhone = extraMap.get(RechargeMsgResult.RECHARGE_SMS_PHONE_NUM);
                        if(!TextUtils.isEmpty(mobilePhone)) {
                            url = SystemUtils.putUrlValue(url, "phoneNum", mobilePhone);
                        }
                        PayLog.d("payUrl:" + url);
                        listener.rechargeStatus(3,beanRDO);

                        // Built from extraMap, which now holds recharge_order_num from
                        // setParamOrderNum. Message 209 carries the URL and needChangeNet for the
                        // observer, which must be non-null on this path.
                        RechargeMsgResult rechargeMsgResult = new RechargeMsgResult(extraMap);
                        rechargeMsgResult.what = 209;
                        rechargeMsgResult.map.put("url",url);
                        rechargeMsgResult.map.put("needChangeNet", beanRDO.needChangeNet);
                        observer.update(rechargeMsgResult);

                        // Only the success path returns here; falling through means the bean was
                        // not an OrderBeanRDO or had no payUrl, and no receiver was registered.
                        return;
                    }
                }
                listener.onResult(new PublicResBean().error(20, "下订单失败"));
                listener.rechargeStatus(2,orderBase);
            }else
            {
                listener.onResult(new PublicResBean().error(20, "下订单失败"));
                listener.rechargeStatus(2,orderBase);
            }

        } else {
            listener.onResult(new PublicResBean().error(20, "下订单失败"));
            listener.rechargeStatus(2,orderBase);
        }
    }
}
