/* Stand-in for the QQ wallet open-pay SDK (billing SDK, not served): a pay response. */
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {

    public String serialNumber;
}
