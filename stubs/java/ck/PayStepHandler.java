/* Stand-in for a WeChat-pay plugin interface (billing SDK, not served; shrunk package): one step of a payment. */
package ck;

import com.ipaynow.wechatpay.plugin.core.task.model.PayResult;

public interface PayStepHandler {

    PayResult handleStep(int step, String... args);
}
