package com.tormedex.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tormedex.AppConst;

/**
 * The kinds of account: the social accounts a user can bind (1 WeChat "wx", 2 QQ "qq", 3 Weibo
 * "wb") and the login type saved in the settings.
 */
public class AccountTypeUtils {

    private static final AccountTypeUtils INSTANCE = new AccountTypeUtils();

    public static AccountTypeUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 1 for "wx", 2 for "qq", 3 for "wb", else 0.
     */
    public static int getAccountType(String key) {
        // A null or unknown key gives 0.
        if ("wx".equals(key)) {
            return 1;
        }
        if ("qq".equals(key)) {
            return 2;
        }
        return "wb".equals(key) ? 3 : 0;
    }

    /**
     * One-key login signs in with the phone's number, so it needs a SIM card that is ready.
     */
    public static boolean isOneKeyEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as not ready, like a SIM in any other state.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Saves the login type that PreferenceUtil.getLoginType reads back.
     */
    public void saveAccountType(int type) {
        // Writes through AppConst.appContext, not a passed context, so it only works once that
        // context is set.
        PreferenceUtil.getInstance(AppConst.appContext).setLoginType(type);
    }
}
