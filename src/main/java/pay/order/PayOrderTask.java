/*
 * Runs a payment as numbered steps against one server URL. Step 1 posts the merchant order and, on
 * success, builds a follow-up query; step 2 sends such a query; step 3 polls the transaction
 * status with retries; step 4 posts and only logs. Every step posts through extractField, parses
 * the reply into a map and builds a PayResult through the factory, which was given the single
 * result object created in the constructor. The retry counter is instance state that only step 3
 * resets, so concurrent polls on one instance would share it.
 */
package pay.order;

import android.util.Log;

import ck.PayStepHandler;
import cl.PayResultFactory;

import com.ipaynow.wechatpay.plugin.config.ServerConfig;
import com.ipaynow.wechatpay.plugin.core.task.model.PayResult;
import com.ipaynow.wechatpay.plugin.log.LogUtils;
import com.ipaynow.wechatpay.plugin.utils.HttpsUtils;
import com.ipaynow.wechatpay.plugin.utils.PluginTools;
import com.ipaynow.wechatpay.plugin.utils.StringUtils;

import java.util.HashMap;

/**
 * 描述：微信支付
 */
public final class PayOrderTask
        implements PayStepHandler
{
    private PayResult result = null;
    private PayProgressListener progressListener = null;
    private PayResultFactory resultFactory = null;
    /**
     * Counts retries across both retry paths of pollPayResult; set to 0 by the constructor and by
     * step 3.
     */
    private int retryCount;

    public PayOrderTask(PayProgressListener payProgressListener)
    {
        result = new PayResult();
        resultFactory = new PayResultFactory(result);
        progressListener = payProgressListener;
        retryCount = 0;
    }

    /**
     * arr is {request message, channel type}; the channel type is added to the parsed reply so it
     * reaches the result on either branch.
     */
    private PayResult queryPayResult(String arr[])
    {
        String payMsg = arr[0];
        String payChannelType = arr[1];
        progressListener.showProgress("");
        String appMsg = extractField(ServerConfig.SERVER_URL, payMsg);
        if (appMsg == null)
        {
            return resultFactory.createError();
        } else
        {
            HashMap hashMap = PluginTools.parseToMap(appMsg, true);
            hashMap.put("payChannelType", payChannelType);
            String responseCode = (String) hashMap.get("responseCode");
            // On the matching response code, three response-only fields are dropped, the result is
            // marked with flag 1 and state 2, and a final result is built from a copy; any other
            // code goes to createResult with the full map.
            if (StringUtils.isEqual("", responseCode))
            {
                HashMap hashMap1 = new HashMap();
                PayResultFactory fac = resultFactory;
                hashMap.remove("funcode");
                hashMap.remove("responseTime");
                hashMap.remove("responseMsg");
                hashMap1.putAll(hashMap);
                result.resultFlag = 1;
                result.resultState = 2;
                return resultFactory.createFinalResult(responseCode, hashMap1);
            } else
            {
                return resultFactory.createResult(responseCode, hashMap);
            }
        }
    }

    /**
     * Posts message to the URL passed as fieldData and returns the trimmed reply. No reply, or a
     * reply equal to the fixed constant below, gives null, which every caller turns into an error
     * result or a retry.
     */
    private static String extractField(String fieldData, String message)
    {
        String response = HttpsUtils.post(fieldData, message);
        if (response != null && !response.equals("\u4E2D\u5C0F\u5F00\u53D1\u8005HTTPS\u670D\u52A1\u901A\u8BAF\u5931\u8D25"))
        {
            response = response.trim();
        } else
        {
            response = null;
        }
        return response;
    }

    /**
     * An interrupt is logged and swallowed, so the caller just continues after a shorter wait.
     */
    private static void sleepMillis(int millis)
    {
        try
        {
            Thread.sleep(millis);
        } catch (InterruptedException interruptedexception)
        {
            LogUtils.error("\u5EF6\u8FDF\u65F6\u95F4\u65B9\u6CD5\u5F02\u5E38");
        }
    }

    private PayResult pollPayResult(String arr[])
    {
        progressListener.showProgress("");
        String payResult = arr[0];
        String response = extractField(ServerConfig.SERVER_URL, payResult);
        if (response == null)
        {
            // With retryCount starting at 0 the waits are 100 ms, then 200 ms, and the third
            // failed request returns an error, so at most three requests are made.
            int j = retryCount;
            if (j >= 2)
            {
                return resultFactory.createError();
            } else
            {
                sleepMillis((retryCount + 1) * 100);
                retryCount = retryCount + 1;
                // The nested call's return value is not used; once it finishes, this call returns
                // the shared result field.
                pollPayResult(new String[]
                        {
                                payResult
                        });
                return result;
            }
        }
        HashMap map = PluginTools.parseToMap(response, true);
        String transStatus = (String) map.get("responseCode");
        // A responseCode matching the compared value goes straight to createResult with the full
        // map; otherwise order and signing fields are removed before transStatus is read.
        if (StringUtils.isEqual(transStatus, ""))
        {
            return resultFactory.createResult(transStatus, map);
        }
        HashMap hashmap3 = new HashMap();
        PayResultFactory resultFactory1 = resultFactory;
        map.remove("appId");
        map.remove("");
        map.remove("mhtOrderName");
        map.remove("mhtOrderType");
        map.remove("mhtCurrencyType");
        map.remove("");
        map.remove("mhtOrderTimeOut");
        map.remove("mhtOrderStartTime");
        map.remove("mhtCharset");
        map.remove("deviceType");
        map.remove("payChannelType");
        map.remove("settleAmt");
        map.remove("responseTime");
        map.remove("signType");
        map.remove("signature");
        hashmap3.putAll(map);
        transStatus = (String) map.get("transStatus");
        // For the compared statuses the poll repeats every 200 ms until retryCount reaches 3. The
        // counter is shared with the no-reply path, so earlier failures shrink this budget: after
        // one failed request, only two status retries remain.
        if (transStatus.equals("") || transStatus.equals(""))
        {
            int k = retryCount;
            if (k >= 3)
            {
                return resultFactory.createFinalResult(transStatus, hashmap3);
            } else
            {
                sleepMillis(200);
                retryCount = retryCount + 1;
                pollPayResult(new String[]
                        {
                                payResult
                        });
                return result;
            }
        } else
        {
            return resultFactory.createFinalResult(transStatus, hashmap3);
        }
    }

    /**
     * Dispatches on step. An unknown step logs and returns null, so callers must handle a null
     * result.
     */
    @Override
    public final PayResult handleStep(int step, String... arr)
    {
        String message;
        switch (step)
        {
            case 1:
                progressListener.showProgress("\u8BA2\u5355\u521D\u59CB\u5316\u4E2D...");
                message = arr[0];
                // The outgoing order is parsed as well, because its fields are merged into the
                // result and reused to build the follow-up query.
                HashMap hashMap = PluginTools.parseToMap(message, false);
                String actualOrderPayInfo = extractField(ServerConfig.SERVER_URL, message);
                if (actualOrderPayInfo == null)
                {
                    return resultFactory.createError();
                } else
                {
                    HashMap responseTime = PluginTools.parseToMap(actualOrderPayInfo, true);
                    String payChannelType = (String) responseTime.get("responseCode");
                    // Any response code other than the compared one ends the step with
                    // createResult on the reply.
                    if (!StringUtils.isEqual("", payChannelType))
                    {
                        return resultFactory.createResult(payChannelType, responseTime);
                    }
                    HashMap hashMap2 = new HashMap();
                    PayResultFactory resultFactory1 = resultFactory;
                    hashMap.remove("mhtOrderType");
                    hashMap.remove("mhtCurrencyType");
                    hashMap.remove("mhtOrderDetail");
                    hashMap.remove("mhtOrderTimeOut");
                    hashMap.remove("mhtOrderStartTime");
                    hashMap.remove("notifyUrl");
                    hashMap.remove("mhtCharset");
                    hashMap.remove("mhtReserved");
                    hashMap.remove("mhtSignType");
                    hashMap.remove("mhtSignature");
                    responseTime.remove("funcode");
                    responseTime.remove("responseMsg");
                    responseTime.remove("responseTime");
                    hashMap2.putAll(responseTime);
                    // Request fields are copied after the reply's, so on a shared key the
                    // merchant's value wins.
                    hashMap2.putAll(hashMap);
                    payChannelType = (String) hashMap2.get("payChannelType");
                    String appId = (String) hashMap2.get("appId");
                    String nowPayOrderNo = (String) hashMap2.get("nowPayOrderNo");
                    String orderSysReserveSign = (String) hashMap2.get("orderSysReserveSign");
                    HashMap hashMap3 = new HashMap();
                    hashMap3.put("funcode", "");
                    hashMap3.put("appId", appId);
                    hashMap3.put("nowPayOrderNo", nowPayOrderNo);
                    hashMap3.put("orderSysReserveSign", orderSysReserveSign);
                    hashMap3.put("payChannelType", payChannelType);
                    StringBuilder request = new StringBuilder();
                    // Builds key=value pairs joined by '&' in HashMap order, which is unspecified.
                    // Values are appended as they are, and a missing field appears as the text
                    // null.
                    for (Object key : hashMap3.keySet())
                    {
                        request.append(request.length() == 0 ? "" : "&").append(key).append('=').append(hashMap3.get(key));
                    }
                    PayResult paymentPageResult = queryPayResult(new String[]
                            {
                                    request.toString(), payChannelType
                            });
                    return paymentPageResult;
                }

            case 2:
                // arr must hold the message and the channel type, because queryPayResult reads
                // both indexes.
                return queryPayResult(arr);

            case 3:
                // Resets the shared counter so this poll gets its full retry budget.
                retryCount = 0;
                return pollPayResult(arr);

            case 4:
                message = arr[0];
                // The reply is only logged; the shared result is returned without being changed
                // here.
                LogUtils.debug(extractField(ServerConfig.SERVER_URL, message));
                return result;

            default:
                Log.i("ipaynow", "\u7a7a\u6307\u9488-IPRemoteServices-45");
        }
        return null;
    }

}
