/*
 * Shared base for payment channels. A subclass's orderEntry calls makeOrder to fetch the server's
 * order JSON and parse it into the bean class picked by the numeric channel type. It then copies
 * the order number into the caller's map with setParamOrderNum, runs its own payment step, and
 * reports the outcome through notifyServer. The context, type and listener set in the constructor
 * are read by makeOrder, notifyServer and the subclasses. Failures come back as PublicResBean
 * error objects rather than exceptions, so callers test errorType and pubStatus instead of
 * catching.
 */
package com.dalreren.recharge.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.dalreren.recharge.logic.Observer;
import com.dalreren.recharge.logic.core.UserRegist;
import com.dalreren.recharge.net.RechargeLibUtils;
import com.dalreren.recharge.netbean.OrderBase;
import com.dalreren.recharge.netbean.OrderBeanAlipay;
import com.dalreren.recharge.netbean.OrderBeanMMWapbPay;
import com.dalreren.recharge.netbean.OrderBeanNowWechatPay;
import com.dalreren.recharge.netbean.OrderBeanPayeco;
import com.dalreren.recharge.netbean.OrderBeanQQMobilePay;
import com.dalreren.recharge.netbean.OrderBeanRDO;
import com.dalreren.recharge.netbean.OrderBeanSMS;
import com.dalreren.recharge.netbean.OrderBeanWIFIPay;
import com.dalreren.recharge.netbean.OrderBeanWechatMobilePay;
import com.dalreren.recharge.netbean.OrderBeanWechatWapPay;
import com.dalreren.recharge.netbean.OrderNotifyBeanInfo;
import com.dalreren.recharge.netbean.PublicResBean;
import com.dalreren.utils.PayLog;
import com.dalreren.recharge.utils.RechargeWayUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsSdkPay {

    final int RESULT_UNDEF = 0;// 未定义
    final int RESULT_OK = 1;// 成功
    final int RESULT_FAIL = 2;// 失败
    final int RESULT_COMMIT = 3;// 提交订单
    final int RESULT_CANCEL = 4;// 取消支付

    Context mContext;
    String type;
    SdkPayListener listener;
    public boolean isNeedOrderQuery = false;
    long startTime = 0;
    StringBuilder moreDesBuilder = new StringBuilder();

    public AbsSdkPay(Context context, String type, SdkPayListener listener)
    {
        mContext = context;
        this.type = type;
        this.listener = listener;
    }

    public abstract void orderEntry(String againExtra, String smsExtra, HashMap<String, String> extraMap, Observer observer);
    public abstract void orderDestroy();
    /**
     * Returns either a parsed order bean or an error bean, and catches every Exception rather than
     * throwing. For example, type "2" maps to OrderBeanAlipay, while an unlisted type such as 3
     * yields error 13. The order JSON is requested before the registration check, so that request
     * is made even when registration then fails with error 21.
     */
    public PublicResBean makeOrder(String againExtra, String smsExtra, HashMap<String, String> extraMap)
    {
        PublicResBean orderBase = null;
        try {
            String againResultJson = RechargeLibUtils.getInstance(mContext).getRequestOrderBeanInfo(againExtra, smsExtra);

            int intType = RechargeWayUtils.getInt(type);

            // checkElseRegist receives extraMap and must return true before any bean is parsed;
            // false gives error 21 instead.
            if (!UserRegist.checkElseRegist(mContext, extraMap)) {

                orderBase = new PublicResBean().error(21, "recharge type:"+type+"(" + intType + ") is not resolve");

            } else {

                switch (intType) {
                    case 1:
                        orderBase = new OrderBeanSMS().parseJSON(new JSONObject(againResultJson));
                        break;
                    case 2:
                        orderBase = new OrderBeanAlipay().parseJSON(new JSONObject(againResultJson));
                        break;
                    case 5:
                        orderBase = new OrderBeanWechatMobilePay().parseJSON(new JSONObject(againResultJson));
                        break;
                    case 6:
                    // Types 6 and 7 share the Payeco parser, just as 16 and 18 share the WIFI
                    // parser below.
                    case 7:
                        orderBase = new OrderBeanPayeco().parseJSON(new JSONObject(againResultJson));
                        break;
                    case 11:
                        orderBase = new OrderBeanRDO().parseJSON(new JSONObject(againResultJson));
                        break;
                    case 12:
                        orderBase = new OrderBeanNowWechatPay().parseJSON(new JSONObject(againResultJson));
                        break;
                    case 13:
                        orderBase = new OrderBeanWechatWapPay().parseJSON(new JSONObject(againResultJson));
                        break;
                    case 15:
                        orderBase = new OrderBeanMMWapbPay().parseJSON(new JSONObject(againResultJson));
                        break;
                    case 16:
                    case 18:
                        orderBase = new OrderBeanWIFIPay().parseJSON(new JSONObject(againResultJson));
                        break;
                    case 17:
                        orderBase = new OrderBeanQQMobilePay().parseJSON(new JSONObject(againResultJson));
                        break;
                    default:
                        orderBase = new PublicResBean().error(13, "recharge type:"+type+"(" + intType + ") is not resolve");
                        break;
                }

            }
        } catch (JSONException e) {
            orderBase = new OrderBase().error(12, e);
        } catch (Exception e) {
            orderBase = new OrderBase().error(14, e);
        }
        return orderBase;
    }

    /**
     * Writes the order number into the caller's map under recharge_order_num, so later steps built
     * from the same map carry it. Nothing is written when the bean is null or its number is empty;
     * otherwise extraMap must be non-null.
     */
    public void setParamOrderNum(OrderBase orderBase, HashMap<String,String> extraMap)
    {
        if(null != orderBase && !TextUtils.isEmpty(orderBase.orderNum))
        {
            extraMap.put("recharge_order_num", orderBase.orderNum);
        }
    }

    /**
     * Shorthand that reports with oneTime fixed to 1.
     */
    public PublicResBean notifyServer(String result, ArrayList<HashMap<String, String>> resultList)
    {
        return notifyServer(result, resultList, 1);
    }

    /**
     * Sends this channel's result entries and returns the server's OrderNotifyBeanInfo, or an
     * error bean: code 12 for JSON problems, 14 for anything else. The subclasses shown call it
     * from doInBackground of a RechargeAsyncTask.
     */
    public PublicResBean notifyServer(String result, ArrayList<HashMap<String, String>> resultList, int oneTime)
    {
        PublicResBean notifyServerBaseBean = null;
        try {
            OrderNotifyBeanInfo orderNotify = RechargeLibUtils.getInstance(mContext).getOrderNotifyRequestInfo(result, oneTime, resultList);
            PayLog.d("notifyResult|priceUnit:"+orderNotify.priceUnit+"|remainSum:"+orderNotify.remainSum+"|result:"+orderNotify.result+"|tips:"+orderNotify.tips);
            notifyServerBaseBean = orderNotify;
        } catch (JSONException e) {
            notifyServerBaseBean = new PublicResBean().error(12, e);

        } catch (Exception e) {
            notifyServerBaseBean = new PublicResBean().error(14, e);
        }
        return notifyServerBaseBean;
    }
    /**
     * Empty hooks a subclass may override; the base class does nothing on either call.
     */
    public void orderQueryStart(){}

    public void wechatPayOpened(){}
}
