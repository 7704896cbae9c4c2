/* Replaces the WeChat-pay plugin's request parameters (billing SDK, not served). */
package com.ipaynow.wechatpay.plugin.manager.route.dto;

public class RequestParams {
}
