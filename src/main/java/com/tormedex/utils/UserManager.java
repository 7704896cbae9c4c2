package com.tormedex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tormedex.bean.PublicBean;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.pay.Listener;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The user of this device: gets one from the server, logs it in and reads its info. login and
 * quickLogin run one after the other on one worker, so that both act for the same user; their
 * listeners hear on the main thread.
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    /**
     * A single thread runs tasks in the order they are submitted, so login and quickLogin never
     * overlap.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Listeners are always called through the main looper.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * Gets this device a user id, registering it when it has none yet.
     */
    public void login(final Context context, final Listener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> data = new HashMap<String, String>();
                // Success means that a user id is stored once ensureUser returns; data then holds
                // only userId.
                data.put("userId", ensureUser(context));
                deliver(listener, !TextUtils.isEmpty(data.get("userId")), data);
            }
        });
    }

    /**
     * One-key login of this device's user (registering it first when needed): the settings then
     * say logged in and hold the balance.
     */
    public void quickLogin(final Context context, final Listener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> data = new HashMap<String, String>();
                boolean ok = false;
                try {
                    // The user counts as logged in only when a user id exists and the info call
                    // succeeds. Any exception leaves is_login as it was and reports failure.
                    if (!TextUtils.isEmpty(ensureUser(context))) {
                        readUserInfo(GiftTaskApi.getInstance(context).getUserInfo(true), data, context, true);
                        // The balance was already saved by readUserInfo before is_login turns
                        // true.
                        PreferenceUtil.getInstance(context).setBoolean("is_login", true);
                        ok = true;
                    }
                } catch (Exception e) {
                    alog.logException(e);
                }
                // The listener gets data on failure too.
                deliver(listener, ok, data);
            }
        });
    }

    /**
     * Blocking: puts the user's info into data (userId, remain_sum, price_unit); with save the
     * balance is also stored in the settings. Throws when the server has no answer for the user.
     */
    public void fetchUserInfo(HashMap<String, String> data, Context context, boolean save) throws Exception {
        // This runs on the caller's thread, not the worker, so it is not ordered with login and
        // quickLogin.
        readUserInfo(GiftTaskApi.getInstance(context).getUserInfo(false), data, context, save);
    }

    private void readUserInfo(JSONObject answer, HashMap<String, String> data, Context context, boolean save)
            throws IOException {
        JSONObject info = answer.optJSONObject("data");
        // The status must be the string "0" and a data object must be present; otherwise this
        // throws before data is touched.
        if (!"0".equals(PublicBean.parse(answer).getStatus()) || info == null) {
            throw new IOException("no user info: " + PublicBean.parse(answer).getMsg());
        }
        // optString gives "" for a missing field.
        data.put("userId", info.optString("userId"));
        data.put("remain_sum", info.optString("remainSum"));
        data.put("price_unit", info.optString("priceUnit"));
        if (save) {
            PreferenceUtil.getInstance(context).saveRemainSum(data.get("remain_sum"), data.get("price_unit"));
        }
    }

    private String ensureUser(Context context) {
        if (TextUtils.isEmpty(PreferenceUtil.getInstance(context).getUserId())) {
            // The id is read again below, so registration counts only if requestAccount has stored
            // the id by the time it returns.
            AccountHelper.getInstance().requestAccount(context, null);
        }
        return PreferenceUtil.getInstance(context).getUserId();
    }

    private void deliver(final Listener listener, final boolean ok, final HashMap<String, String> data) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    // onSuccess always gets 0 as its first argument.
                    listener.onSuccess(0, data);
                } else {
                    listener.onFail(data);
                }
            }
        });
    }
}
