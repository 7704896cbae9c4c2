/*
 * Callback that receives a payment's PayResult once the flow produces one.
 */
package pay.callback;

import com.ipaynow.wechatpay.plugin.core.task.model.PayResult;

/**
 * 描述：微信支付返回结果监听器
 */
public abstract interface PayResultListener
{
    public abstract void onResult(PayResult payResult);
}
