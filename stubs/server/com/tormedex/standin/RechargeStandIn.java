/*
 * The recharge part of the server stand-in (test classpath only; shapes in StandInServer's top
 * comment): the recharge list, orders, pay result notifies and records from seed.json's
 * "recharge" and from what the app sent; the RDO pay page; the WeChat-pay plugin's server. No
 * payment can be made: the RDO page answers unpaid unless a test called answerRdoPaid(true).
 */
package com.tormedex.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class RechargeStandIn {

    private final StandInServer server;
    private JSONObject seed;
    private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
    private final Map<String, Integer> balances = new HashMap<String, Integer>();
    private boolean rdoPaid;

    RechargeStandIn(StandInServer server) {
        this.server = server;
    }

    synchronized void reset(JSONObject seed) {
        this.seed = seed.optJSONObject("recharge");
        orders.clear();
        balances.clear();
        rdoPaid = false;
    }

    synchronized void answerRdoPaid(boolean paid) {
        rdoPaid = paid;
    }

    synchronized List<JSONObject> orders() {
        return new ArrayList<JSONObject>(orders.values());
    }

    /** The answer to call 194, 206, 207 or 208; null for other calls. */
    synchronized JSONObject answer(String call, JSONObject request) throws JSONException {
        String userId = request.optString("userId");
        if ("206".equals(call)) {
            return ok(new JSONObject().put("ways", seed.getJSONArray("ways")).put("remainSum", "" + balance(userId))
                    .put("priceUnit", seed.getString("priceUnit")));
        }
        if ("207".equals(call)) {
            return order(userId, request.optString("goodsId"), request.optString("payChannel"));
        }
        if ("208".equals(call)) {
            return notifyResult(userId, request.optInt("oneTime", 1), request.optJSONArray("results"));
        }
        if ("194".equals(call)) {
            return records(userId);
        }
        return null;
    }

    synchronized int balance(String userId) {
        Integer sum = balances.get(userId);
        return sum == null ? 0 : sum;
    }

    private JSONObject[] findMoney(String type, String goodsId) {
        JSONArray ways = seed.optJSONArray("ways");
        for (int i = 0; i < ways.length(); i++) {
            JSONObject way = ways.optJSONObject(i);
            JSONArray moneys = way.optJSONArray("moneys");
            for (int j = 0; type.equals(way.optString("type")) && j < moneys.length(); j++) {
                if (goodsId.equals(moneys.optJSONObject(j).optString("id"))) {
                    return new JSONObject[]{way, moneys.optJSONObject(j)};
                }
            }
        }
        return null;
    }

    private JSONObject order(String userId, String goodsId, String type) throws JSONException {
        JSONObject[] found = findMoney(type, goodsId);
        if (found == null) {
            return StandInServer.result("1", "no such goods", null);
        }
        String orderNum = "D" + (100001 + orders.size());
        String base = server.url();
        JSONObject money = found[1];
        orders.put(orderNum, new JSONObject().put("orderNum", orderNum).put("userId", userId).put("type", type)
                .put("wayName", found[0].optString("name")).put("money", money).put("paid", false)
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date())));
        JSONObject data = new JSONObject().put("orderNum", orderNum);
        if ("2".equals(type)) {
            data.put("orderInfo", "out_trade_no=\"" + orderNum + "\"&subject=\"" + money.optString("name")
                    + "\"&total_fee=\"" + money.optInt("price") + "\"");
        } else if ("11".equals(type)) {
            data.put("payUrl", base + "/rdo/pay?orderNum=" + orderNum).put("needChangeNet", "0")
                    .put("resultInfo", "rdo:" + orderNum);
        } else if ("16".equals(type) || "18".equals(type)) {
            data.put("appId", "wk-app-1").put("appName", "免费小说阅读").put("merchantNo", "wk-m-1")
                    .put("merchantOrderNo", orderNum).put("goodsName", money.optString("name"))
                    .put("orderAmount", "" + money.optInt("price")).put("notifyUrl", base + "/wifi/notify")
                    .put("sign", StandInServer.md5("wk-m-1" + orderNum + money.optInt("price")));
        }
        return ok(data);
    }

    private JSONObject notifyResult(String userId, int oneTime, JSONArray results) throws JSONException {
        JSONObject order = null;
        boolean toldPaid = false;
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject told = results.optJSONObject(i);
            JSONObject o = orders.get(told.optString("orderNum"));
            if (o == null || !userId.equals(o.optString("userId"))) {
                continue;
            }
            order = o;
            o.put("told", told);
            toldPaid = (oneTime == 2 ? "0" : "1").equals(told.optString("result"));
            if (toldPaid && !o.optBoolean("paid")) {
                JSONObject money = o.getJSONObject("money");
                o.put("paid", true);
                balances.put(userId, balance(userId) + money.optInt("amount") + money.optInt("give"));
            }
        }
        boolean paid = order != null && order.optBoolean("paid");
        JSONObject data = new JSONObject().put("result", paid ? "1" : "2").put("priceUnit", seed.getString("priceUnit"))
                .put("remainSum", "" + balance(userId)).put("tips", order == null ? "订单不存在" : paid ? "充值成功" : "支付未完成");
        JSONObject redPacket = paid ? order.getJSONObject("money").optJSONObject("redPacket") : null;
        if (redPacket != null) {
            data.put("redPacket", redPacket.toString());
        }
        return ok(data);
    }

    private JSONObject records(String userId) throws JSONException {
        JSONArray records = new JSONArray();
        List<JSONObject> all = new ArrayList<JSONObject>(orders.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject o = all.get(i);
            if (!userId.equals(o.optString("userId"))) {
                continue;
            }
            JSONObject money = o.getJSONObject("money");
            boolean paid = o.optBoolean("paid");
            records.put(new JSONObject().put("rechargeDes", o.optString("wayName") + "充值" + money.optString("name"))
                    .put("rechargeTime", o.optString("time")).put("status", "1").put("endTime", "")
                    .put("amount", paid ? "" + (money.optInt("amount") + money.optInt("give")) : "")
                    .put("rechargeAcount", paid ? "+" : "<font color='#999999'>未支付</font>"));
        }
        JSONArray gifts = seed.optJSONArray("giftRecords");
        for (int i = 0; gifts != null && i < gifts.length(); i++) {
            records.put(gifts.get(i));
        }
        return ok(new JSONObject().put("records", records));
    }

    /** The RDO pay page of an order: it can't bill here, so it ends unpaid (or paid, for a test). */
    synchronized String rdoPage(String orderNum) throws Exception {
        JSONObject order = orderNum == null ? null : orders.get(orderNum);
        if (order == null) {
            return null;
        }
        int code = rdoPaid ? 0 : 3;
        String des = rdoPaid ? "支付成功" : "话费支付失败：本机不能使用话费支付";
        return "<html><head><meta charset=\"utf-8\"></head><body><h3>话费支付</h3><p>订单 " + orderNum + "，"
                + order.getJSONObject("money").optString("name") + "</p><p>" + des + "</p><a id=\"back\" href=\"rdopay://result?err_code="
                + code + "&errdes=" + URLEncoder.encode(des, "UTF-8") + "\">返回</a></body></html>";
    }

    /** The WeChat-pay plugin server: every trade it is asked about is unpaid (trade state A004). */
    static String ipaynow(Map<String, String> form) {
        return "funcode=" + form.get("funcode") + "&mhtOrderNo=" + form.get("mhtOrderNo")
                + "&responseCode=A002&responseMsg=unpaid&transStatus=A004";
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return StandInServer.result("0", "", data);
    }
}
