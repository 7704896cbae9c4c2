/* Stand-in for the QQ wallet open-pay SDK (billing SDK, not served): see OpenApiFactory. */
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

public interface IOpenApi {

    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
