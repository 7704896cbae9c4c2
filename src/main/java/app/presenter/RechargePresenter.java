/*
 * Presenter for the recharge and level entries of the personal screen. It starts the recharge
 * list, the recharge record and the level page. Before starting the recharge list it installs a
 * static callback on RechargeListActivity, and that callback stores the returned balance and user
 * id in preferences. refreshUserInfo fetches user info through TaskExecutor and then asks the view
 * to redraw the price info.
 */
package app.presenter;

import android.content.Intent;
import android.text.TextUtils;

import app.network.TaskExecutor;
import app.view.PriceView;

import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.RechargeRecordActivity;
import com.tormedex.fragment.main.MainPersonalFragment;
import com.tormedex.net.TaskUrls;
import com.tormedex.pay.Listener;
import com.tormedex.recharge.ui.RechargeListActivity;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.BehaviorLogUtils;
import com.tormedex.utils.PreferenceUtil;
import com.tormedex.utils.UserManager;
import com.dalreren.recharge.bean.RechargeAction;
import com.dalreren.recharge.bean.RechargeMsgResult;
import com.iss.app.IssActivity;

import java.util.HashMap;
import java.util.Map;

public class RechargePresenter implements ShelfManagePresenter {
    private PriceView view;


    public RechargePresenter(PriceView view) {
        this.view = view;
    }


    /**
     * Both price_unit and remain_sum must be non-empty before the balance is saved. The user id is
     * written only when none is stored, so an existing id is never replaced. Values are cast to
     * String, so a non-String value would throw ClassCastException.
     */
    private void saveUserInfo(Map data) {
        if (data != null) {
            PreferenceUtil sf = PreferenceUtil.getInstance(this.view.getContext().getApplicationContext());
            String priceUnit = (String) data.get("price_unit");
            String remainSum = (String) data.get("remain_sum");

            if (!TextUtils.isEmpty(priceUnit) && !TextUtils.isEmpty(remainSum)) {
                sf.saveRemainSum(remainSum, priceUnit);
            }
            if (TextUtils.isEmpty(sf.getUserId())) {
                String userId = (String) data.get(RechargeMsgResult.USER_ID);
                if (!TextUtils.isEmpty(userId)) {
                    sf.setUserId(userId);
                }
            }
        }
    }

    /**
     * 打开充值列表
     */
    @Override
    public void openRecharge() {
        BehaviorLogUtils.logEvent(view.getContext(), "c401",
                "充值", 1);
        Intent intent = new Intent(view.getContext(), RechargeListActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the start work even when the view's context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", RechargeAction.RECHARGE.ordinal());
        intent.putExtra("sourceWhere", "个人中心");
        intent.putExtra("operatefrom", MainPersonalFragment.class.getSimpleName());
        intent.putExtra("partfrom", "2");
        // The listener is a static field, so each call replaces any earlier one. Both outcomes
        // save the data and prepare it, but only success also refreshes the price view. A null map
        // is ignored.
        RechargeListActivity.listener = new Listener() {
            @Override
            public void onFail(Map<String, String> data) {
                if (data != null) {
                    saveUserInfo(data);
                    PerpareDataService.prepareData(view.getActivity(), null, data, 1, "个人中心");

                }
            }

            @Override
            public void onSuccess(int status, Map<String, String> data) {
                if (data != null) {
                    saveUserInfo(data);
                    view.referencePriceView();
                    PerpareDataService.prepareData(view.getActivity(), null, data, 1, "个人中心");
                }
            }
        };
        view.getContext().startActivity(intent);
    }


    /**
     * 打开等级页面
     */
    @Override
    public void openLevel() {
        Intent intent = new Intent(view.getActivity(), CenterDetailActivity.class);
        intent.putExtra("url", TaskUrls.getLevelUrl());
        intent.putExtra("notiTitle", "等级");
        view.getActivity().startActivity(intent);
    }


    @Override
    public void openRechargeRecord() {
        BehaviorLogUtils.logEvent(view.getActivity(), "c401",
                "充值记录", 1);
        Intent intent = new Intent(view.getActivity(), RechargeRecordActivity.class);
        view.getActivity().startActivity(intent);
        IssActivity.showActivity(view.getActivity());
    }

    @Override
    public void refreshUserInfo() {
        // If fetchUserInfo throws, the exception is only printed and setUserPriceInfo is skipped.
        // The map passed in starts empty.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> data = new HashMap<>();
                try {
                    UserManager.getInstance().fetchUserInfo(data, view.getActivity(), true);
                    view.setUserPriceInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
