/*
 * Stand-in for the WeChat-pay plugin's settings (billing SDK, not served): SERVER_URL is the
 * plugin server's address, a setting to point at the server stand-in on this machine.
 */
package com.ipaynow.wechatpay.plugin.config;

public class ServerConfig {

    public static String SERVER_URL = "";
}
