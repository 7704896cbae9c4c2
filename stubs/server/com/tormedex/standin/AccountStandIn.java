/*
 * The account part of the server stand-in (test classpath only; shapes in StandInServer's top
 * comment): the user's info with the balance the recharge part keeps, the one-key login, and the
 * user's social accounts (the seed's "accountKeys"), bound only where a test called bindAccount.
 */
package com.tormedex.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class AccountStandIn {

    private final RechargeStandIn recharge;
    private JSONObject seed;
    private final Set<String> loggedIn = new HashSet<String>();
    private final Map<String, String> bound = new HashMap<String, String>();

    AccountStandIn(RechargeStandIn recharge) {
        this.recharge = recharge;
    }

    synchronized void reset(JSONObject seed) {
        this.seed = seed;
        loggedIn.clear();
        bound.clear();
    }

    synchronized void bind(String userId, String key, String id) {
        bound.put(userId + "/" + key, id);
    }

    /** The answer to call 241, 242 or 243 of a user (known: registered); null for other calls. */
    synchronized JSONObject answer(String call, JSONObject request, boolean known) throws JSONException {
        if (!"241".equals(call) && !"242".equals(call) && !"243".equals(call)) {
            return null;
        }
        String userId = request.optString("userId");
        if (!known) {
            return StandInServer.result("3", "no such user", null);
        }
        if ("243".equals(call)) {
            JSONArray accounts = new JSONArray();
            JSONArray keys = seed.getJSONArray("accountKeys");
            for (int i = 0; i < keys.length(); i++) {
                String id = bound.get(userId + "/" + keys.getString(i));
                accounts.put(new JSONObject().put("key", keys.getString(i)).put("id", id == null ? "" : id));
            }
            return StandInServer.result("0", "", new JSONObject().put("accounts", accounts));
        }
        if ("242".equals(call)) {
            loggedIn.add(userId);
        }
        return StandInServer.result("0", "", new JSONObject().put("userId", userId)
                .put("remainSum", "" + recharge.balance(userId))
                .put("priceUnit", seed.getJSONObject("recharge").getString("priceUnit"))
                .put("login", loggedIn.contains(userId) ? "1" : "0"));
    }
}
