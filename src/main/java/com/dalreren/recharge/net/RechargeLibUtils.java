package com.dalreren.recharge.net;

import android.content.Context;

import com.dalreren.recharge.netbean.OrderNotifyBeanInfo;
import com.tormedex.net.GiftTaskApi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The recharge library's server calls: placing an order and telling the server a pay result.
 */
public class RechargeLibUtils {

    private static RechargeLibUtils instance;

    private final Context context;

    private RechargeLibUtils(Context context) {
        this.context = context;
    }

    /**
     * synchronized so two threads cannot each create an instance.
     */
    public static synchronized RechargeLibUtils getInstance(Context context) {
        // Holds the application context so the singleton keeps no Activity alive; it falls back to
        // the given context when there is none.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compared by identity: a different application context replaces the instance.
        if (instance == null || instance.context != app) {
            instance = new RechargeLibUtils(app);
        }
        return instance;
    }

    /**
     * Places an order for the money option goodsId, paid by the way payChannel (its type); the
     * answer's JSON text, read by the order bean of that type.
     */
    public String getRequestOrderBeanInfo(String goodsId, String payChannel) throws Exception {
        // The raw answer is returned; the caller parses it with the order bean of the way's type.
        return GiftTaskApi.getInstance(context).makeRechargeOrder(goodsId, payChannel);
    }

    /**
     * Tells the server the pay results of type payType (each with orderNum, result, desc and
     * resultInfo); oneTime 2 says a result is the SDK's own success code.
     */
    public OrderNotifyBeanInfo getOrderNotifyRequestInfo(String payType, int oneTime,
                                                         ArrayList<HashMap<String, String>> resultList) throws Exception {
        String answer = GiftTaskApi.getInstance(context).notifyRechargeResult(payType, oneTime, resultList);
        // An answer that is not a JSON object throws JSONException to the caller.
        return new OrderNotifyBeanInfo().parseJSON(new JSONObject(answer));
    }
}
