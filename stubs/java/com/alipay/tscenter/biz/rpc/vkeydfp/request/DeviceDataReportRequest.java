/* Replaces the payment SDK's device-check request type (a remote call's parameter; no members used). */
package com.alipay.tscenter.biz.rpc.vkeydfp.request;

public class DeviceDataReportRequest {
}
