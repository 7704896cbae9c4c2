/*
 * Receives QQ wallet payment callbacks. Each intent, whether it arrives at creation or through
 * onNewIntent, goes to the QQ open API, which reports back through onOpenResponse. A pay response
 * is turned into a summary string, stored and logged, and then the activity closes.
 */
package com.melsatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalreren.utils.PayLog;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class QQPayCallbackActivity extends Activity implements IOpenApiListener {

    private String appId = "YOUR_QQ_APP_ID";

    private IOpenApi openApi;
    /**
     * It is static so the summary outlives this short-lived activity. Each pay response overwrites
     * it, and it stays empty until the first one arrives.
     */
    public static String lastPayResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openApi = OpenApiFactory.getInstance(this, appId);
        openApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent before it is handled.
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }


    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        // Responses that are null or not pay responses are skipped, but finish below still runs.
        if (null != baseResponse && baseResponse instanceof PayResponse) {
            PayResponse payResponse = (PayResponse) baseResponse;
            lastPayResult = " apiName:" + payResponse.apiName + " serialnumber:" + payResponse.serialNumber
                    + " isSucess:" + payResponse.isSuccess() + " retCode:" + payResponse.retCode + " retMsg:" + payResponse.retMsg;
            PayLog.d("message" + (lastPayResult));
            if (payResponse.isSuccess()) {
            }
        }
        finish();
    }
}
