package com.tormedex.utils;

import android.content.Context;

import com.tormedex.bean.PublicBean;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.pay.Listener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Gets this device its account from the server and keeps it in the settings.
 */
public class AccountHelper {

    private static final AccountHelper INSTANCE = new AccountHelper();

    private Context context;

    public static AccountHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context, so no activity is held by the singleton.
        this.context = context.getApplicationContext();
    }

    /**
     * Registers the device (call 101) and stores the user id and present score it gets; the
     * listener, when given, hears the answer's fields.
     */
    public void requestAccount(Context context, Listener listener) {
        HashMap<String, String> data = new HashMap<String, String>();
        try {
            // registerAccount returns the answer directly, so this call waits for the server.
            JSONObject answer = GiftTaskApi.getInstance(context).registerAccount();
            JSONObject account = answer.optJSONObject("data");
            // Success needs both status "0" and a data object. Anything else, or an exception,
            // ends in onFail.
            if ("0".equals(PublicBean.parse(answer).getStatus()) && account != null) {
                for (Iterator<String> keys = account.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Each field is kept as text, numbers included.
                    data.put(key, account.optString(key));
                }
                // data.get gives null when the answer lacks userId or presentScore.
                PreferenceUtil.getInstance(context).setUserId(data.get("userId"));
                PreferenceUtil.getInstance(context).setPresentScore(data.get("presentScore"));
                if (listener != null) {
                    listener.onSuccess(0, data);
                }
                // Returning here means a success never also reports onFail.
                return;
            }
        } catch (Exception e) {
            alog.logException(e);
        }
        if (listener != null) {
            // The map is empty unless storing the fields threw after they were read.
            listener.onFail(data);
        }
    }
}
