/* Stand-in for the QQ wallet open-pay SDK (billing SDK, not served): a response, retCode 0 = done. */
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {

    public String apiName;
    public int retCode = -9999999;
    public String retMsg;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
