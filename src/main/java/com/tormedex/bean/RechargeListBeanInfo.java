/*
 * Parses the recharge list answer into the balance, its unit and a list of recharge ways, each
 * holding its own money options. parse walks data.ways and, inside each way, its moneys array,
 * building a two-level tree that keeps the server's order at both levels. A missing data object
 * returns at once with only the status part set, leaving remainSum and priceUnit null and ways
 * empty.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of call 206: the recharge ways (groups of the recharge list), each with its money
 * options, and the user's balance.
 */
public class RechargeListBeanInfo {

    public PublicBean publicBean;
    public String remainSum;
    public String priceUnit;
    public List<RechargeListBean> ways = new ArrayList<RechargeListBean>();

    public static RechargeListBeanInfo parse(JSONObject answer) {
        RechargeListBeanInfo info = new RechargeListBeanInfo();
        info.publicBean = PublicBean.parse(answer);
        JSONObject data = answer.optJSONObject("data");
        // Returns before any field of data is read, so remainSum and priceUnit stay null here,
        // unlike the empty strings optString gives for absent keys.
        if (data == null) {
            return info;
        }
        info.remainSum = data.optString("remainSum");
        info.priceUnit = data.optString("priceUnit");
        JSONArray ways = data.optJSONArray("ways");
        // The null test in the condition makes a missing ways array end the loop with ways empty.
        for (int i = 0; ways != null && i < ways.length(); i++) {
            JSONObject w = ways.optJSONObject(i);
            RechargeListBean way = new RechargeListBean();
            way.type = w.optString("type");
            way.name = w.optString("name");
            way.typeTips = w.optString("typeTips");
            way.icon = w.optString("icon");
            // Each way's options are read from its own moneys array; a way without one keeps an
            // empty option list, never null.
            JSONArray moneys = w.optJSONArray("moneys");
            for (int j = 0; moneys != null && j < moneys.length(); j++) {
                JSONObject m = moneys.optJSONObject(j);
                RechargeMoneyBean money = new RechargeMoneyBean();
                money.id = m.optString("id");
                money.name = m.optString("name");
                money.tipsBL = m.optString("tipsBL");
                money.tipsBR = m.optString("tipsBR");
                money.tipsTR = m.optString("tipsTR");
                way.moneys.add(money);
            }
            info.ways.add(way);
        }
        return info;
    }

    /** A recharge way: its type (the pay SDK), name, tips and icon, and its money options. */
    public static class RechargeListBean {
        /**
         * type is public with no getter, while the other fields are package-private and reach code
         * outside the package only through the getters.
         */
        public String type;
        String name;
        String typeTips;
        String icon;
        /**
         * getRechargeMoneyList hands out this list itself, so a caller that changes it changes the
         * bean.
         */
        List<RechargeMoneyBean> moneys = new ArrayList<RechargeMoneyBean>();

        public List<RechargeMoneyBean> getRechargeMoneyList() {
            return moneys;
        }

        public String getName() {
            return name;
        }

        public String getTypeTips() {
            return typeTips;
        }

        public String getIcon() {
            return icon;
        }
    }

    /** A money option: its id (what an order buys), name and the tips around it. */
    public static class RechargeMoneyBean {
        /**
         * id is public with no getter; the other option fields are set only by parse and read
         * through getters outside the package.
         */
        public String id;
        String name;
        String tipsBL;
        String tipsBR;
        String tipsTR;

        public String getName() {
            return name;
        }

        public String getTipsBL() {
            return tipsBL;
        }

        public String getTipsBR() {
            return tipsBR;
        }

        public String getTipsTR() {
            return tipsTR;
        }
    }
}
