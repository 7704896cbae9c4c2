package com.dalreren.recharge.logic.core;

import android.content.Context;
import android.text.TextUtils;

import com.dalreren.recharge.bean.RechargeMsgResult;
import com.tormedex.utils.AccountHelper;
import com.tormedex.utils.PreferenceUtil;

import java.util.HashMap;

/**
 * An order needs a registered user: a device without a user id registers first.
 */
public class UserRegist {

    /**
     * Puts the user id into extraMap; false when the device has none and can't register.
     */
    public static boolean checkElseRegist(Context context, HashMap<String, String> extraMap) {
        PreferenceUtil prefs = PreferenceUtil.getInstance(context);
        // Registers only when there is no user id yet.
        if (TextUtils.isEmpty(prefs.getUserId())) {
            AccountHelper.getInstance().requestAccount(context, null);
        }
        // The id is read again at once, so only a registration that has finished by the time the
        // call returns counts.
        String userId = prefs.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // extraMap must not be null; a user_id already in it is replaced.
        extraMap.put(RechargeMsgResult.USER_ID, userId);
        return true;
    }
}
