/* Replaces the payment SDK's device-check result type (a remote call's result; no members used). */
package com.alipay.tscenter.biz.rpc.vkeydfp.result;

public class AppListResult {
}
