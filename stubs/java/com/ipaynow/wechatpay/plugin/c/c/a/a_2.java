/* Replaces a shrunk result type of the WeChat-pay plugin (billing SDK, not served; no members used). */
package com.ipaynow.wechatpay.plugin.c.c.a;

public class a_2 {
}
