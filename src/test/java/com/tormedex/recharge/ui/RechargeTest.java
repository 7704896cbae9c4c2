package com.tormedex.recharge.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import app.shelf.RechargeExpandAdapter;

import com.alipay.sdk.app.PayTask;
import com.dz.mfxsydb.R;
import com.dz.mfxsydb.wxapi.WXEntryActivity;
import com.lantern.sdk.openapi.a_2;
import com.melsatia.QQPayCallbackActivity;
import com.tormedex.AppConst;
import com.tormedex.activity.RechargeRecordActivity;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.pay.Listener;
import com.tormedex.standin.StandInServer;
import com.tormedex.testutil.Screens;
import com.tormedex.testutil.Wait;
import com.tormedex.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recharge jobs, from the recharge list as the personal centre opens it, with the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback kinds in arrival order, compared as a whole through toString, such as "[fail,
     * fail]".
     */
    private final List<String> heard = new ArrayList<String>();
    /**
     * The data map of each callback, at the same index as its entry in heard.
     */
    private final List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
    private RechargeListActivity list;
    private ExpandableListView ways;

    @Before
    public void openTheList() throws Exception {
        // Waits for a user id, which the callbacks' data is later checked to carry.
        Wait.until("the account", () -> !PreferenceUtil.getInstance(app).getUserId().isEmpty());
        // The listener is static, so it is set before the activity starts and cleared after each
        // test so it does not reach the next one.
        RechargeListActivity.listener = new Listener() {
            @Override
            public void onSuccess(int status, Map<String, String> data) {
                heard.add("success");
                maps.add(data);
            }

            @Override
            public void onFail(Map<String, String> data) {
                heard.add("fail");
                maps.add(data);
            }
        };
        Intent intent = new Intent(app, RechargeListActivity.class).putExtra("action", 0)
                .putExtra("sourceWhere", "个人中心").putExtra("operatefrom", "MainPersonalFragment").putExtra("partfrom", "2");
        list = Robolectric.buildActivity(RechargeListActivity.class, intent).setup().get();
        ways = (ExpandableListView) list.findViewById(R.id.elv_recharge_list);
        // Three groups, 支付宝, 话费支付 and WiFi万能钥匙, at indexes 0, 1 and 2 as clickWay uses them.
        Wait.until("the ways", () -> ways.getExpandableListAdapter().getGroupCount() == 3);
    }

    @After
    public void answerUnpaidAgain() {
        // Both SDK answers go back to unpaid so a later test that expects a fail does not inherit
        // a paid answer.
        PayTask.answerPaid(false);
        a_2.answerPaid(false);
        RechargeListActivity.listener = null;
    }

    private List<String> texts(Activity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }

    private void clickWay(int group) {
        // Turns the group index into its flat position and clicks the group header; getChildAt
        // counts only the views on screen, so this matches only while the list is scrolled to the
        // top.
        int pos = ways.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        ways.performItemClick(ways.getChildAt(pos), pos, pos);
    }

    /** Pays the selected amount; returns the pay step once it has handed its result back. */
    private RechargePayOrder pay(boolean viaRdoPage) throws Exception {
        list.findViewById(R.id.btn_recharge_pay).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        // The order screen is built from the captured intent, because Robolectric records started
        // activities without running them.
        RechargePayOrder order = Robolectric.buildActivity(RechargePayOrder.class, next).setup().get();
        if (viaRdoPage) {
            WebView page = (WebView) order.findViewById(R.id.wv_pay_page);
            Wait.until("the pay page", () -> shadowOf(page).getLastLoadedUrl() != null);
            String html;
            // The page's HTML is fetched from its loaded URL, and its id="back" link is handed to
            // the WebViewClient as if tapped, which is how the page returns to the order.
            try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
                // The \A delimiter makes Scanner return the whole stream as one token.
                html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            Matcher back = Pattern.compile("id=\"back\" href=\"([^\"]+)\"").matcher(html);
            assertTrue(html, back.find());
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back.group(1));
        }
        Wait.until("the pay result", order::isFinishing);
        // The order's result code and intent are delivered to the list by hand, as the system
        // would on return.
        shadowOf(list).receiveResult(next, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        return order;
    }

    private JSONObject lastOrder() throws Exception {
        List<JSONObject> orders = StandInServer.shared().rechargeOrders();
        // The order the server recorded last, which is the one the latest pay made.
        return orders.get(orders.size() - 1);
    }

    private void installWifiKey() {
        PackageInfo info = new PackageInfo();
        // A package with the WiFi key's name is installed in the shadow package manager so a_2
        // finds the app present.
        info.packageName = a_2.WIFI_KEY_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void theListShowsTheWaysAndExpandingAWaySelectsItsFirstAmount() {
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("TextView#tv_recharge_way: 支付宝",
                "TextView#tv_recharge_way: 话费支付", "TextView#tv_recharge_way: WiFi万能钥匙",
                "TextView#tv_money_name: 30元", "TextView#textview_money_tipsTR: （推荐）", "TextView#tv_recharge_balance: 余额：0看点")));
        // Flat position of child 1 in group 0, the second amount of the first way; clicking it
        // must select 0/1.
        int second = ways.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        ways.performItemClick(ways.getChildAt(second), second, second);
        RechargeExpandAdapter adapter = (RechargeExpandAdapter) ways.getExpandableListAdapter();
        assertEquals("0/1", adapter.getSelectedGroup() + "/" + adapter.getSelectedChild());
        // Expanding way 2 moves the selection to its first amount, so 0/1 becomes 2/0.
        clickWay(2);
        assertTrue(ways.isGroupExpanded(2));
        assertEquals("2/0", adapter.getSelectedGroup() + "/" + adapter.getSelectedChild());
    }

    @Test
    public void payingWithAlipayOrTheWifiKeyLeavesTheOrderUnpaid() throws Exception {
        pay(false);
        // The outcome reaches the server asynchronously; type 2 with told result 2 and paid false
        // marks the alipay order unpaid, and the listener heard one fail.
        Wait.until("the server told", () -> lastOrder().has("told"));
        JSONObject alipay = lastOrder();
        assertEquals("2", alipay.getString("type"));
        assertEquals("2", alipay.getJSONObject("told").getString("result"));
        assertFalse(alipay.getBoolean("paid"));
        assertEquals("[fail]", heard.toString());
        assertEquals(PreferenceUtil.getInstance(app).getUserId(), maps.get(0).get("user_id"));
        assertEquals("个人中心", maps.get(0).get("sourceWhere"));
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());

        // With the WiFi key app present the way-2 order is made with type 16 and gives its own
        // cancel toast, while the balance stays at 0.
        installWifiKey();
        clickWay(2);
        pay(false);
        assertEquals("16", lastOrder().getString("type"));
        assertEquals("[fail, fail]", heard.toString());
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
        assertEquals("余额：0看点", ((android.widget.TextView) list.findViewById(R.id.tv_recharge_balance)).getText().toString());
    }

    @Test
    public void aPaidAnswerRaisesTheBalanceAndShowsTheRedPacketWhenItHoldsOne() throws Exception {
        // PayTask now answers paid, so the order is marked paid and remain_sum becomes 1200.
        PayTask.answerPaid(true);
        pay(false);
        assertTrue(lastOrder().getBoolean("paid"));
        assertEquals("[success]", heard.toString());
        assertEquals("1200", maps.get(0).get("remain_sum"));
        assertTrue(texts(list).contains("TextView#tv_recharge_balance: 余额：1200看点"));
        Dialog packet = ShadowDialog.getLatestDialog();
        assertTrue(packet instanceof RechargeGiveRedEnvelopes && packet.isShowing());
        assertTrue(Screens.visibleTexts(packet.getWindow().getDecorView()).contains("TextView#textview_market_tips: 充值成功，送你一个红包"));
        packet.findViewById(R.id.button_give_envelopes).performClick();
        // Idling three seconds runs tasks posted with a delay up to then, after which the packet
        // shows 2 元.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(Screens.visibleTexts(packet.getWindow().getDecorView()).contains("TextView#textview_cash_account: 2 元"));
        packet.dismiss();

        installWifiKey();
        a_2.answerPaid(true);
        clickWay(2);
        pay(false);
        assertEquals("[success, success]", heard.toString());
        // The second payment raises remain_sum from 1200 to 2300, and this time the latest dialog
        // is not showing.
        assertEquals("2300", maps.get(1).get("remain_sum"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutTheirAppsTheRdoAndWifiKeySdksGiveTheirOwnMessages() throws Exception {
        // Each SDK fails with its own toast when its app is not installed, and neither order is
        // reported, so the last one has no told field.
        clickWay(1);
        pay(true);
        assertEquals("11", lastOrder().getString("type"));
        assertEquals("话费支付失败：本机不能使用话费支付", ShadowToast.getTextOfLatestToast());
        clickWay(2);
        pay(false);
        assertEquals("您未安装WIFI万能钥匙客户端，请您安装客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("[fail, fail]", heard.toString());
        assertFalse(lastOrder().has("told"));
    }

    @Test
    public void theRecordsListTheOrdersTheServerRecorded() throws Exception {
        GiftTaskApi api = GiftTaskApi.getInstance(app);
        // Two orders are made directly through GiftTaskApi and only the alipay one is reported
        // paid (result 1), so the records show one paid and one unpaid.
        String paid = new JSONObject(api.makeRechargeOrder("a30", "2")).getJSONObject("data").getString("orderNum");
        api.makeRechargeOrder("r5", "11");
        HashMap<String, String> told = new HashMap<String, String>();
        told.put("orderNum", paid);
        told.put("result", "1");
        api.notifyRechargeResult("2", 1, new ArrayList<HashMap<String, String>>(java.util.Collections.singletonList(told)));

        RechargeRecordActivity records = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        // Waits for the 新用户赠送看点 row, a record this test did not make, as the sign that the list
        // has loaded.
        Wait.until("the records", () -> texts(records).contains("TextView#tv_body_recharge_record: 新用户赠送看点"));
        List<String> texts = texts(records);
        // The second visible text is the 5 元 phone-bill order, the later of the two made above.
        assertEquals(texts.toString(), "TextView#tv_body_recharge_record: 话费支付充值5元", texts.get(1));
        assertTrue(texts.contains("TextView#tv_acount_recharge_record: 未支付"));
        assertTrue(texts.contains("TextView#tv_body_recharge_record: 支付宝充值30元"));
        assertTrue(texts.contains("TextView#tv_acount_recharge_record: 3000"));
        assertTrue(texts.contains("TextView#tv_time_recharge_record: 有效期：2026-01-31"));
        assertTrue(texts.contains("ImageView#iv_recharge_record_expire (contentDescription): 已过期"));
        // A row bound again keeps one background strip.
        android.widget.ListView rows = (android.widget.ListView) records.findViewById(R.id.rv_recharge_record);
        View row = rows.getChildAt(0);
        // Passing the shown view back as convertView takes the reuse path getView follows while
        // scrolling.
        rows.getAdapter().getView(0, row, rows);
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.relative_recharge_record)).getChildCount());
    }

    @Test
    public void theQqAndWechatCallbacksHandleTheResponseAndFinish() {
        Intent qq = new Intent(app, QQPayCallbackActivity.class).putExtra("_mqqpay_baseapi_apiname", "pay")
                .putExtra("_mqqpay_baseresp_retcode", -1).putExtra("_mqqpay_baseresp_retmsg", "用户取消");
        // QQ pay's callback extras for a cancelled payment, retcode -1; the activity finishes
        // during setup and keeps a summary in the static lastPayResult.
        Activity qqPay = Robolectric.buildActivity(QQPayCallbackActivity.class, qq).setup().get();
        assertTrue(qqPay.isFinishing());
        assertTrue(QQPayCallbackActivity.lastPayResult, QQPayCallbackActivity.lastPayResult.contains("isSucess:false retCode:-1"));

        Intent wx = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_baseresp_errcode", -2);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get().isFinishing());
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AppConst.WECHAT_CALLBACK_ACTION, sent.getAction());
        // WeChat errcode -2 reaches the broadcast as err_code 1, not as the raw code.
        assertEquals(1, sent.getIntExtra("err_code", -1));
    }
}
