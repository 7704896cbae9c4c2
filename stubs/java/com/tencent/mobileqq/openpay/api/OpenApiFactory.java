/*
 * Stand-in for the QQ wallet open-pay SDK (billing SDK; no payment can be made here). QQ answers
 * a pay request by opening the app's callback activity with the response in the intent's extras:
 * "_mqqpay_baseapi_apiname" (String), "_mqqpay_baseresp_retcode" (int: 0 paid, -1 cancelled, else
 * failed), "_mqqpay_baseresp_retmsg" (String), "_mqqpay_payresp_serialnumber" (String).
 * handleIntent reads such a response into a PayResponse for the listener; an intent without one
 * is not handled (false).
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

    public static IOpenApi getInstance(Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || !intent.hasExtra("_mqqpay_baseresp_retcode")) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.apiName = intent.getStringExtra("_mqqpay_baseapi_apiname");
                response.retCode = intent.getIntExtra("_mqqpay_baseresp_retcode", -9999999);
                response.retMsg = intent.getStringExtra("_mqqpay_baseresp_retmsg");
                response.serialNumber = intent.getStringExtra("_mqqpay_payresp_serialnumber");
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
