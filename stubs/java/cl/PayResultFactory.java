/*
 * Stand-in for the WeChat-pay plugin's result factory (billing SDK, not served; shrunk package):
 * fills the task's one PayResult. An error or a final answer is final (resultFlag 1); a final
 * answer counts paid only for the trade state "A001" (paid); anything else is not paid.
 */
package cl;

import com.ipaynow.wechatpay.plugin.core.task.model.PayResult;

import java.util.HashMap;

public class PayResultFactory {

    private final PayResult result;

    public PayResultFactory(PayResult result) {
        this.result = result;
    }

    public PayResult createError() {
        result.resultFlag = 1;
        result.resultState = 0;
        result.respCode = "error";
        return result;
    }

    /** An answer that is not final: the state stays unknown. */
    public PayResult createResult(String code, HashMap values) {
        result.resultFlag = 0;
        result.resultState = 2;
        result.respCode = code;
        result.values = values;
        return result;
    }

    public PayResult createFinalResult(String code, HashMap values) {
        result.resultFlag = 1;
        result.resultState = "A001".equals(code) ? 1 : 0;
        result.respCode = code;
        result.values = values;
        return result;
    }
}
