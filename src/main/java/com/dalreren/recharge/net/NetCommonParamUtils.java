package com.dalreren.recharge.net;

import com.tormedex.AppConst;
import com.tormedex.utils.PreferenceUtil;

/** The common request values of the recharge library. */
public class NetCommonParamUtils {

    public static String getUserId() {
        // "" until AppContext.onCreate sets AppConst.appContext.
        return AppConst.appContext == null ? "" : PreferenceUtil.getInstance(AppConst.appContext).getUserId();
    }
}
