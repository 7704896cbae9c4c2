/*
 * Runs an Alipay payment. orderEntry obtains an order through makeOrder, and alipay passes its
 * orderInfo to the Alipay PayTask away from the main thread. The raw result string comes back
 * through a main-looper Handler message that also carries the order number. The handler turns
 * Alipay's resultStatus into a one-entry result list, and notifyServer reports it to the server in
 * a RechargeAsyncTask and forwards the answer to the listener. The listener sees status 1 on
 * entry, 2 if ordering fails, 3 when paying starts, 4 while notifying, and 5 or 6 from the
 * server's pubStatus.
 */
package com.dalreren.recharge.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.dalreren.recharge.logic.Observer;
import com.dalreren.recharge.net.RechargeAsyncTask;
import com.dalreren.recharge.netbean.ALIPayResult;
import com.dalreren.recharge.netbean.OrderBeanAlipay;
import com.dalreren.recharge.netbean.OrderNotifyBeanInfo;
import com.dalreren.recharge.netbean.PublicResBean;
import com.dalreren.utils.PayLog;

import java.util.ArrayList;
import java.util.HashMap;

public class SdkAliPay extends AbsSdkPay {

    /**
     * Message what telling the handler that a PayTask result is ready.
     */
    private static final int ALIPAY_MOBILE_PAY_FINISH = 1;
    /**
     * 支付宝回调的 Handler
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread because the Handler is bound to the main looper, so notifyServer
        // and its first listener calls start there whatever thread ran the payment.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_MOBILE_PAY_FINISH: {
                    final Bundle bundle = msg.getData();
                    String resultStr = bundle.getString("result");
                    String orderNum = bundle.getString("orderNum");
                    ALIPayResult resultObj = new ALIPayResult(resultStr);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = resultObj.result;

                    String resultStatus = resultObj.resultStatus;

                    //判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档

                    //组装支付结果
                    ArrayList<HashMap<String,String>> al = new ArrayList<HashMap<String, String>>();
                    HashMap<String,String> hm = new HashMap<String,String>();
                    hm.put("resultInfo",resultInfo);
                    hm.put("orderNum",orderNum);
                    // Both 9000 and 8000 are reported with result "1"; per the text stored in
                    // desc, 8000 means the outcome is still awaiting confirmation. Any other
                    // status, including cancel 6001, is reported with result "2".
                    if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                        if (TextUtils.equals(resultStatus, "9000")) {
                            hm.put("desc","resultStatus=9000|支付成功");
                        } else {
                            //判断resultStatus 为非“9000”则代表可能支付失败
                            //“8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                            hm.put("desc", "resultStatus=8000|支付成功支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）");
                        }
                        hm.put("result","1");
                    }else{
                        hm.put("desc","resultStatus="+resultStatus+"|支付宝支付错误");
                        hm.put("result","2");
                    }
                    // The list always holds exactly this one entry; resultStatus goes along so
                    // notifyServer can treat the cancel and network-error codes apart.
                    al.add(hm);
                    notifyServer(al,resultStatus);
                    break;
                }
            }
        }
    };

    public SdkAliPay(Context context, String type, SdkPayListener listener) {
        super(context, type, listener);
    }

    //支付宝支付
    private void alipay(final OrderBeanAlipay alipayBean) {
        // Status 3 is sent before the bean is checked, so a listener can receive 3 followed by the
        // error 20 result when orderInfo is missing.
        listener.rechargeStatus(3,alipayBean);
        if(null != alipayBean && !TextUtils.isEmpty(alipayBean.orderInfo))
        {
            // 订单
            final String orderInfo = alipayBean.orderInfo;   // 订单信息

            // PayTask.pay blocks until the Alipay flow ends, so this runnable must not run on the
            // main thread. mContext is cast to Activity inside it, so this class needs an Activity
            // as its context.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask((Activity) mContext);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(orderInfo, true);

                    // The result travels back in a Bundle so the handler can pair it with this
                    // order's number.
                    Message msg = new Message();
                    msg.what = ALIPAY_MOBILE_PAY_FINISH;
                    Bundle bundle = new Bundle();
                    bundle.putString("result",result);
                    bundle.putString("orderNum",alipayBean.orderNum);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            };

                /*必须异步调用*/
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Called from the main thread, the payment gets its own thread; from any other
                // thread it runs in place, blocking that caller until Alipay returns.
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }else {
                payRunnable.run();
            }
        }else
        {
            // Reached for a null bean or an empty orderInfo, so nothing is sent to Alipay.
            listener.onResult(new PublicResBean().error(20, "下订单失败"));
        }
    }

    //notifyResult
    private void notifyServer(final ArrayList<HashMap<String,String>> resultList, final String resultStatus) {
        // Cancel (6001) and network error (6002) give the listener an error result at once, with
        // codes 2 and 14. The server is still notified below, but for these two codes the task
        // skips status 4, statuses 5 and 6, and the second onResult.
        if (TextUtils.equals(resultStatus, "6001")) {
            listener.onResult(new PublicResBean().error(2, "用户中途取消", "取消支付"));
        }else if (TextUtils.equals(resultStatus, "6002")) {
            listener.onResult(new PublicResBean().error(14, "网络连接出错", "网络连接出错，请重试"));
        }
        new RechargeAsyncTask<Void, Void, PublicResBean>() {
            @Override
            protected PublicResBean doInBackground(Void... params) {
                PayLog.i("正在通知服务端");
                if (!TextUtils.equals(resultStatus, "6001") && !TextUtils.equals(resultStatus, "6002")) {
                    listener.rechargeStatus(4,null);
                }
                // doInBackground sends status 4 and this notification; onPostExecute then passes
                // the answer on.
                return notifyServer(type, resultList);
            }

            @Override
            protected void onPostExecute(PublicResBean baseBean) {
                super.onPostExecute(baseBean);

                if (!TextUtils.equals(resultStatus, "6001") && !TextUtils.equals(resultStatus, "6002")) {

                    // Status 5 only when the answer exists and its pubStatus is "0". A null answer
                    // or any other value gives 6, and the same bean, possibly null, still goes to
                    // onResult.
                    if(baseBean != null && TextUtils.equals(baseBean.pubStatus, "0"))
                    {
                        listener.rechargeStatus(5,baseBean);
                    }else
                    {
                        listener.rechargeStatus(6,baseBean);
                    }

                    listener.onResult(baseBean);

                }

                // Logging only: an OrderNotifyBeanInfo counts as a delivered notification, and an
                // error bean or null counts as a failure.
                if (baseBean != null && baseBean instanceof OrderNotifyBeanInfo) {
                    PayLog.i("响应数据：" + baseBean);
                }else
                {
                    PayLog.e("通知失败！");
                }
            }
        }.executeNew();

    }

    /**
     * This class registers nothing, so there is nothing to undo.
     */
    @Override
    public void orderDestroy() {

    }

    // 下单 支付宝
    @Override
    public void orderEntry(String againExtra, String smsExtra, HashMap<String, String> extraMap, Observer observer) {
        listener.rechargeStatus(1,null);
        PublicResBean orderBase = makeOrder(againExtra, smsExtra, extraMap);
        // Proceeds only when makeOrder produced no error, the server's pubStatus is "0" and the
        // bean is an OrderBeanAlipay. Every other case reports error 20 and then status 2 with the
        // bean that was returned.
        if (orderBase != null && orderBase.errorType == 0) {
            if("0".equals(orderBase.pubStatus) && orderBase instanceof OrderBeanAlipay)
            {
                OrderBeanAlipay orderAlipay = (OrderBeanAlipay) orderBase;

                setParamOrderNum(orderAlipay,extraMap);

                alipay(orderAlipay);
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
