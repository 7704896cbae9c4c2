/*
 * Drives the personal tab: onCreateView builds two presenters and sends the clicks of thirteen
 * views through one onClick, which hands each click to a presenter call or opens the daily tasks
 * screen. On every resume the header is redrawn from what is stored locally (login state, user id,
 * the saved avatar file and the balance), and then the recharge presenter is asked to refresh the
 * user's info. Every view callback moves to the UI thread through onMain and is dropped while the
 * fragment has no activity. The loading dialog is made once and then reused.
 */
package com.tormedex.fragment.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.AppContext;
import com.tormedex.activity.DailyTasksActivity;
import com.tormedex.utils.PreferenceUtil;

import app.presenter.PersonCenterContract;
import app.presenter.PersonCenterPresenter;
import app.presenter.RechargePresenter;
import app.presenter.ShelfManagePresenter;
import app.view.LoadingView;
import app.view.PriceView;

/**
 * The main screen's personal tab: the avatar, the user's id (or the login button) and balance,
 * and a row for each of the personal centre's pages. The presenters call back from any thread.
 */
public class MainPersonalFragment extends Fragment implements LoadingView, PriceView, View.OnClickListener {

    /**
     * Gets the avatar, user id, login and account, safety, cloud shelf, settings, help and service
     * clicks. Its onActivityResult also receives every result this fragment gets.
     */
    private PersonCenterContract personPresenter;
    /**
     * Built as a RechargePresenter. The level, recharge and recharge record rows go through it,
     * and so does the user info refresh on resume.
     */
    private ShelfManagePresenter rechargePresenter;
    private ImageView avatarView;
    private TextView userIdView;
    private TextView loginView;
    private TextView balanceView;
    /**
     * Made on the first showLoaddingDialog and reused after that, so later calls only change its
     * message. Back can't cancel it.
     */
    private ProgressDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_fragment_personal, container, false);
        personPresenter = new PersonCenterPresenter(this);
        rechargePresenter = new RechargePresenter(this);
        avatarView = (ImageView) root.findViewById(R.id.iv_person_avatar);
        userIdView = (TextView) root.findViewById(R.id.tv_person_user_id);
        loginView = (TextView) root.findViewById(R.id.btn_person_login);
        balanceView = (TextView) root.findViewById(R.id.tv_person_balance);
        // Every id listed must be present in main_fragment_personal, because the result of each
        // lookup is used straight away. An id with no branch in onClick gets a listener, but its
        // clicks do nothing.
        int[] clickable = {R.id.iv_person_avatar, R.id.tv_person_user_id, R.id.btn_person_login, R.id.row_person_account,
                R.id.row_person_account_safe, R.id.row_person_cloud_shelf, R.id.row_person_settings,
                R.id.row_person_help, R.id.row_person_service, R.id.row_person_level, R.id.row_person_recharge,
                R.id.row_person_recharge_record, R.id.row_person_daily_tasks};
        for (int id : clickable) {
            root.findViewById(id).setOnClickListener(this);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is redrawn from stored values before the refresh is asked for, so it shows
        // something at once.
        referenceToopView(true);
        rechargePresenter.refreshUserInfo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_person_avatar) {
            personPresenter.showAvatarDialog();
        } else if (id == R.id.tv_person_user_id) {
            personPresenter.onLevelClick();
        } else if (id == R.id.btn_person_login) {
            personPresenter.onLoginClick("1");
        } else if (id == R.id.row_person_account) {
            personPresenter.onRegisterClick();
        } else if (id == R.id.row_person_account_safe) {
            personPresenter.onAccountSafeClick();
        } else if (id == R.id.row_person_cloud_shelf) {
            personPresenter.onBookShelfClick();
        } else if (id == R.id.row_person_settings) {
            personPresenter.onSettingClick();
        } else if (id == R.id.row_person_help) {
            personPresenter.onHelpClick();
        } else if (id == R.id.row_person_service) {
            personPresenter.onCallService();
        } else if (id == R.id.row_person_level) {
            rechargePresenter.openLevel();
        } else if (id == R.id.row_person_recharge) {
            rechargePresenter.openRecharge();
        } else if (id == R.id.row_person_recharge_record) {
            rechargePresenter.openRechargeRecord();
        } else if (id == R.id.row_person_daily_tasks) {
            // The daily tasks screen opens from here directly, not through a presenter, on its
            // share-award page and with the localised title.
            startActivity(new Intent(getActivity(), DailyTasksActivity.class)
                    .putExtra(DailyTasksActivity.TASK_PAGE_KEY, DailyTasksActivity.DAILY_SHARE_TASK_AWARD)
                    .putExtra(DailyTasksActivity.TASK_TITLE, getString(R.string.daily_tasks_title)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so the presenter sees the results of the screens started from
        // this fragment.
        personPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Context getContext() {
        // Hands presenters the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * runOnUiThread runs the work at once when already on the UI thread and posts it otherwise.
     * With no activity attached the work is dropped, so a callback that arrives after detach does
     * nothing.
     */
    private void onMain(Runnable work) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(work);
        }
    }

    @Override
    public void showLoaddingDialog(final String text) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(getActivity());
                    loadingDialog.setCancelable(false);
                }
                loadingDialog.setMessage(text);
                loadingDialog.show();
            }
        });
    }

    @Override
    public void dismissLoaddingDialog() {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Dismisses only a dialog that exists and is showing, so a dismiss with no earlier
                // show does nothing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows the logged-in user's id, else the login button, and the avatar as last cropped.
     */
    @Override
    public void referenceToopView(boolean success) {
        onMain(new Runnable() {
            @Override
            public void run() {
                PreferenceUtil prefs = PreferenceUtil.getInstance(getActivity());
                // Logged in with an empty id counts as logged out. For example, isLogin true with
                // an id of "" hides the id and shows the login button.
                boolean shown = prefs.isLogin() && !TextUtils.isEmpty(prefs.getUserId());
                userIdView.setText(getString(R.string.person_user_id, prefs.getUserId()));
                userIdView.setVisibility(shown ? View.VISIBLE : View.GONE);
                loginView.setVisibility(shown ? View.GONE : View.VISIBLE);
                // The avatar is decoded only when the saved file exists. Otherwise the view keeps
                // the image it already has.
                if (new java.io.File(AppContext.IMAGE_FILE_PATH).exists()) {
                    avatarView.setImageBitmap(BitmapFactory.decodeFile(AppContext.IMAGE_FILE_PATH));
                }
                // This task already runs on the UI thread, so the balance redraw inside it runs at
                // once rather than being queued.
                referencePriceView();
            }
        });
    }

    @Override
    public void setUserPriceInfo() {
        // The balance is always read back from the settings, so this only redraws it.
        referencePriceView();
    }

    /**
     * Shows the balance kept in the settings.
     */
    @Override
    public void referencePriceView() {
        onMain(new Runnable() {
            @Override
            public void run() {
                PreferenceUtil prefs = PreferenceUtil.getInstance(getActivity());
                // An empty or missing stored sum shows as "0". For example, a stored sum of ""
                // with unit U gives the balance text built from "0" and U. The unit is passed as
                // it is stored.
                balanceView.setText(getString(R.string.person_balance,
                        TextUtils.isEmpty(prefs.getRemainSum()) ? "0" : prefs.getRemainSum(), prefs.getPriceUnit()));
            }
        });
    }
}
