/* Stand-in for the QQ wallet open-pay SDK (billing SDK, not served): hears a pay response. */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {

    void onOpenResponse(BaseResponse response);
}
