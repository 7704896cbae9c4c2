package com.tormedex.pay.mapping;

import android.content.Context;
import android.text.TextUtils;

import com.tormedex.utils.PreferenceUtil;

import java.util.Map;

/**
 * Maps the server's payment answers onto the app.
 */
public class UtilDalreren {

    private static UtilDalreren instance;

    private final Context context;

    private UtilDalreren(Context context) {
        this.context = context;
    }

    /**
     * One instance per application context, kept the same way as GiftTaskApi.getInstance.
     */
    public static synchronized UtilDalreren getDefault(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new UtilDalreren(app);
        }
        return instance;
    }

    /**
     * The pay way for a book: the "ishugui.turn" value the server sent when it sent one, else the
     * book's own ("ishugui.bookpayway").
     */
    public String getPayWay(Context context, Map<String, Object> info) {
        Object turn = info.get("ishugui.turn");
        // An empty "ishugui.turn" counts as not sent and falls through to the book's own pay way.
        if (turn != null && !TextUtils.isEmpty(turn.toString())) {
            return turn.toString();
        }
        Object payWay = info.get("ishugui.bookpayway");
        // Null when the info holds neither key.
        return payWay == null ? null : payWay.toString();
    }

    public void setPrefString(Context context, String key, String value) {
        PreferenceUtil.getInstance(context).putString(key, value);
    }
}
