/*
 * Checks SdkRDO from the recharge library against the StandInServer. Once a user id is stored, it
 * checks which order bean each pay-way type is read into and the error types for bad or
 * unreachable answers. It also checks how RDO answer codes, sent as broadcasts, become results for
 * the listener and records on the server. The listener keeps each onResult bean in results, which
 * rdoAnswers clears before every round.
 */
package com.dalreren.recharge.sdk;

import android.app.Application;
import android.content.Intent;

import com.dalreren.recharge.bean.RechargeMsgResult;
import com.dalreren.recharge.logic.Observer;
import com.dalreren.recharge.netbean.*;
import com.tormedex.net.TaskUrls;
import com.tormedex.standin.StandInServer;
import com.tormedex.testutil.Wait;
import com.tormedex.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The recharge library's rules: order beans by type, notify errors, RDO result codes. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<PublicResBean> results = new ArrayList<PublicResBean>();
    private final SdkPayListener listener = new SdkPayListener() {
        @Override
        public void rechargeStatus(int status, PublicResBean bean) {
        }

        @Override
        public void onResult(PublicResBean result) {
            results.add(result);
        }
    };

    @Before
    public void registered() throws Exception {
        // Every test needs a registered account, so it waits until the preferences hold a
        // non-empty user id.
        Wait.until("the account", () -> !PreferenceUtil.getInstance(app).getUserId().isEmpty());
    }

    @Test
    public void makeOrderReadsTheAnswerWithTheBeanOfTheWaysTypeAndRefusesUnknownTypes() {
        // Each row pairs a pay-way type string with the bean class makeOrder must return; types 6
        // and 7 share a class, as do 16 and 18.
        Object[][] cases = {{"1", OrderBeanSMS.class}, {"2", OrderBeanAlipay.class}, {"5", OrderBeanWechatMobilePay.class},
                {"6", OrderBeanPayeco.class}, {"7", OrderBeanPayeco.class}, {"11", OrderBeanRDO.class},
                {"12", OrderBeanNowWechatPay.class}, {"13", OrderBeanWechatWapPay.class}, {"15", OrderBeanMMWapbPay.class},
                {"16", OrderBeanWIFIPay.class}, {"18", OrderBeanWIFIPay.class}, {"17", OrderBeanQQMobilePay.class}};
        for (Object[] c : cases) {
            PublicResBean bean = new SdkRDO(app, (String) c[0], listener).makeOrder("r5", "11", new HashMap<String, String>());
            assertSame((String) c[0], c[1], bean.getClass());
            // errorType 0 marks a successful order.
            assertEquals(0, bean.errorType);
        }
        OrderBeanRDO rdo = (OrderBeanRDO) new SdkRDO(app, "11", listener).makeOrder("r5", "11", new HashMap<String, String>());
        // For type 11 the pay URL ends with the RDO pay path and the order's own number.
        assertTrue(rdo.payUrl, rdo.payUrl.endsWith("/rdo/pay?orderNum=" + rdo.orderNum));
        // Type 3 has no entry above and comes back as errorType 13.
        assertEquals(13, new SdkRDO(app, "3", listener).makeOrder("r5", "11", new HashMap<String, String>()).errorType);
    }

    @Test
    public void notifyServerTurnsFailuresIntoErrorBeans() throws Exception {
        ArrayList<HashMap<String, String>> told = new ArrayList<HashMap<String, String>>();
        SdkRDO sdk = new SdkRDO(app, "11", listener);
        String server = StandInServer.shared().url();
        try {
            TaskUrls.setAvailableIp(app, server + "/book/none");  // answers 404 with no body: no JSON
            // An answer with no JSON body gives errorType 12, and no listener at all gives 14.
            assertEquals(12, sdk.notifyServer("11", told).errorType);
            TaskUrls.setAvailableIp(app, "http://127.0.0.1:1");  // nothing listens
            assertEquals(14, sdk.notifyServer("11", told).errorType);
        } finally {
            // The finally block puts the server address back so later tests still reach it.
            TaskUrls.setAvailableIp(app, server);
        }
    }

    /**
     * orderEntry must tell the observer what 209 before it returns, because asked is read right
     * after the call. The broadcast then carries the RDO answer code and text, and the test polls
     * until the listener has a result.
     */
    private PublicResBean rdoAnswers(int errCode) throws Exception {
        final List<RechargeMsgResult> asked = new ArrayList<RechargeMsgResult>();
        results.clear();
        SdkRDO sdk = new SdkRDO(app, "11", listener);
        sdk.orderEntry("r5", "11", new HashMap<String, String>(), new Observer() {
            @Override
            public void update(RechargeMsgResult result) {
                asked.add(result);
            }
        });
        assertEquals(209, asked.get(0).what);
        app.sendBroadcast(new Intent("com.broadcast.recharge.rdo").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("err_code", errCode).putExtra("errdes", "code " + errCode));
        Wait.until("the result", () -> !results.isEmpty());
        return results.get(0);
    }

    /**
     * The newest recharge order recorded by the server is the last in its list.
     */
    private static JSONObject lastOrder() throws Exception {
        List<JSONObject> orders = StandInServer.shared().rechargeOrders();
        return orders.get(orders.size() - 1);
    }

    @Test
    public void theRdoAnswerCodesMapToPaidCancelledAndFailed() throws Exception {
        // Code 0 gives an OrderNotifyBeanInfo with result "1", and the server's order is told the
        // same result.
        PublicResBean paid = rdoAnswers(0);
        assertEquals("1", ((OrderNotifyBeanInfo) paid).result);
        assertEquals("1", lastOrder().getJSONObject("told").getString("result"));
        // Codes 1, 2 and 7 each come back as that errorType with errdes as tips, and the server's
        // order is never told.
        for (int code : new int[]{1, 2, 7}) {
            PublicResBean notPaid = rdoAnswers(code);
            assertEquals(code, notPaid.errorType);
            assertEquals("code " + code, notPaid.tips);
            assertFalse(lastOrder().has("told"));
        }
    }
}
