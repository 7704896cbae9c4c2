/*
 * Callback interface through which a payment result object is delivered.
 */
package pay;

import com.ipaynow.wechatpay.plugin.c.c.a.a_2;

public interface PayResultCallback {
    void onPayResult(a_2 result);
}
