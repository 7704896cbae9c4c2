/* Replaces the WeChat-pay plugin's payment result (billing SDK, not served). */
package com.ipaynow.wechatpay.plugin.core.task.model;

public class PayResult {
}
