/*
 * Base for route requests that also receive the payment result; holds public, mutable request
 * params.
 */
package pay.route;

import pay.callback.PayResultListener;

import com.ipaynow.wechatpay.plugin.manager.route.dto.RequestParams;

/**
 * 描述：微信支付请求参数
 */
public abstract class BaseRouteRequest implements PayResultListener
{
    public RequestParams params;
}
