/*
 * Shows a web page for one of two share-for-reward tasks inside a WebView, with a fading progress
 * bar and a retry panel. The task is chosen by an integer extra. initData builds the page address
 * by adding the URL-encoded JSON of signed common request parameters as the "json" query value,
 * then sets up the chrome and page clients, loads the page and registers a receiver for share
 * callbacks. A share result arriving as a VIEW intent whose data has result=0, or as the share
 * callback broadcast on the daily-share page, starts a background award request. An accepted award
 * is stored in preferences and shown through JavaScript and a dialog. Once a share result comes
 * in, isStartMain decides whether leaving the screen goes back through the main screen.
 */
package com.tormedex.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.network.TaskExecutor;

import com.dz.mfxsydb.R;
import com.tormedex.AbsSkinActivity;
import com.tormedex.bean.DoTaskGiveGiftBeanInfo;
import com.tormedex.dialog.AwardDialog;
import com.tormedex.lib.utils.alog;
import com.tormedex.lib.utils.HtmlUtils;
import com.tormedex.lib.utils.JsonUtils;
import com.tormedex.model.MainNavigator;
import com.tormedex.net.WebManager;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.net.CommonParams;
import com.tormedex.net.TaskUrls;
import com.tormedex.utils.PreferenceUtil;
import com.tormedex.utils.BehaviorLogUtils;
import com.tormedex.utils.SignUtils;
import com.dalreren.utils.PayLog;
import com.iss.view.common.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class DailyTasksActivity extends AbsSkinActivity implements View.OnClickListener {
    /**
     * Intent extra keys: TASK_PAGE_KEY carries one of the task type constants below, and
     * TASK_TITLE sets the first header text before the page supplies its own title.
     */
    public static final String TASK_PAGE_KEY = "task_page_key";
    public static final String TASK_TITLE = "task_title";

    private View btn_back;
    private TextView txt_text;
    private WebView webivew_daily_tasks;
    private LinearLayout linear_load_retry;
    private Button button_online_error_retry;
    /**
     * Extra request parameters, added to the request map only when non-null.
     */
    HashMap<String, String> priMap;
    private WebManager webManager;
    /**
     * Set by onReceivedError and cleared before each new load; onPageFinished reads it to choose
     * between showing the page and showing the retry panel.
     */
    private boolean isLoadeError = false;
    /**
     * Built once in initData and reused as-is by the retry button.
     */
    private String url;
    private ProgressBar progressbar_loading;

    private BroadcastReceiver rdoBroadcastReceiver;
    /**
     * Task type values matched against pageTaskType; they also pick which TaskUrls address is
     * loaded.
     */
    public static final int DAILY_SHARE_TASK_AWARD = 1;
    public static final int SHARE_PULL_USER_AWARD = 2;

    /**
     * Stays -1 when the extra is missing, so neither URL getter runs and url is still null when it
     * reaches addQueryParam.
     */
    private int pageTaskType = -1;

    /**
     * 显示页面loading
     */
    protected void showProgressView() {
        // Fades the bar in from transparent to opaque over 200 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(200);
        progressbar_loading.startAnimation(alphaAnimation);
        progressbar_loading.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏页面loading
     */
    protected void dismissProgressView() {
        //显示动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);//from 1.0f to 0.0f ,to 0.0f
        // The bar stays VISIBLE while it fades out so the fade can be seen; the listener sets GONE
        // only after the 200 ms animation ends.
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                progressbar_loading.setVisibility(View.GONE);
            }
        });
        progressbar_loading.startAnimation(alphaAnimation);
        progressbar_loading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        String taskTitle = getIntent().getStringExtra(TASK_TITLE);
        if (!TextUtils.isEmpty(taskTitle)) {
            txt_text.setText(taskTitle);
        }
        // Only values 1 and 2 assign a URL; any other value leaves url unset.
        pageTaskType = getIntent().getIntExtra(TASK_PAGE_KEY, -1);
        if (pageTaskType == DAILY_SHARE_TASK_AWARD) {
            url = TaskUrls.getDailyShareUrl();
        } else if (pageTaskType == SHARE_PULL_USER_AWARD) {
            url = TaskUrls.getPullUserUrl();
        }

        HashMap<String, Map<String, String>> parms = new HashMap<String, Map<String, String>>();
        // The common parameters come back with a "sign" entry, which is replaced by
        // SignUtils.generateSign applied to its own previous value before serializing.
        HashMap<String, String> comMap = CommonParams.getCommonParams(getApplicationContext(), true);
        comMap.put("sign", SignUtils.generateSign(comMap.get("sign")));
        parms.put("", comMap);
        if (null != priMap) {
            parms.put("", priMap);
        }
        // The map is serialized and then URL-encoded as UTF-8 so it can travel as one query value;
        // if encoding throws, the unencoded JSON is kept.
        String json = JsonUtils.toJsonString(parms);
        try {
            json = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            alog.printStackTrace(e);
        }
        url = HtmlUtils.addQueryParam(url, "json", json);
        alog.debug("url:  " + url);

        //显示页面
        webivew_daily_tasks.setHorizontalScrollbarOverlay(false);
        webivew_daily_tasks.setHorizontalScrollBarEnabled(false);
        webivew_daily_tasks.setVerticalScrollBarEnabled(false);
        // On API 11 and above the WebView is switched to a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webivew_daily_tasks.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The WebManager wraps this WebView and is released in onDestroy.
        webManager = new WebManager(this, webivew_daily_tasks);

        webManager.init();

        webivew_daily_tasks.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress above 50 is shown as full: 30 shows as 30, 60 shows as 100. The bar is
                // shown again if an earlier fade left it GONE, and it fades out only when the real
                // value reaches exactly 100.
                if (progressbar_loading != null) {
                    int progress = newProgress;
                    if (newProgress > 50) {
                        progress = 100;
                    }
                    if (progressbar_loading.getVisibility() == View.GONE) {
                        showProgressView();
                    }
                    progressbar_loading.setProgress(progress);
                    if (newProgress == 100) {
                        dismissProgressView();
                    }
                    super.onProgressChanged(view, newProgress);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

                super.onReceivedTitle(view, title);
                alog.verbose("onReceivedTitle=" + title);
                // Empty titles, titles longer than 50 characters and titles containing
                // "/asg/portal/" are ignored, so the current header text stays.
                if (TextUtils.isEmpty(title) || title.length() > 50 || title.contains("/asg/portal/")) {
                    return;
                }
                txt_text.setText(title);
            }
        });
        webivew_daily_tasks.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Swipe-back is turned off when the WebView has history, when the main activity is
                // not running, or after a share result (isStartMain). Leaving then goes through
                // the back handling below instead.
                progressbar_loading.setVisibility(View.GONE);
                if ((webivew_daily_tasks != null && webivew_daily_tasks.canGoBack()) || !Main2Activity.isActivityRunning() || isStartMain) {
                    setSwipeBackEnable(false);
                } else {
                    setSwipeBackEnable(true);
                }

                // After an error the page is hidden behind the retry panel; otherwise the panel is
                // hidden.
                if (isLoadeError) {
                    linear_load_retry.setVisibility(View.VISIBLE);
                    button_online_error_retry.setVisibility(View.VISIBLE);
                    webivew_daily_tasks.setVisibility(View.GONE);
                } else {
                    linear_load_retry.setVisibility(View.GONE);
                }
                // doTaskShareAward sets this flag on an accepted award, so every later page finish
                // calls the page's shareSuccess function again.
                boolean userTodayDoTask = PreferenceUtil.getInstance(getActivity()).getFlag("user.today.do.task");
                if (userTodayDoTask) {
                    view.loadUrl("javascript:shareSuccess()");
                }

                //更新金额
                String amountStr = PreferenceUtil.getInstance(getActivity()).getString("dz.do.task.share.amount");
                if (!TextUtils.isEmpty(amountStr)) {
                    view.loadUrl("javascript:updateAwardAccount('" + amountStr + "')");
                }
                super.onPageFinished(view, url);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressbar_loading.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Loading stops and the page body is cleared; the following onPageFinished sees
                // isLoadeError and shows the retry panel.
                view.stopLoading();
                isLoadeError = true;
                view.loadUrl("javascript:document.body.innerHTML=\"\"");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("") || url.startsWith("sms:") || url.startsWith("smsto:")
                        || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    isLoadeError = false;
                    view.loadUrl(url);
                }
                // Returning true means the WebView never handles the navigation itself.
                return true;
            }
        });

        // The long click is consumed, which suppresses the WebView's default long-press behaviour.
        webivew_daily_tasks.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The error flag is cleared before the first load. The receiver registered here is
        // unregistered in onDestroy.
        isLoadeError = false;
        webivew_daily_tasks.loadUrl(url);
        registerBroadcastReceiver();
    }

    /**
     * Set to true in onStart when a share result arrives through intent data. It is read by
     * onPageFinished, the back button and onBackPressed.
     */
    private boolean isStartMain = false;

    @Override
    protected void initView() {
        webivew_daily_tasks = findViewById(R.id.webivew_daily_tasks);
        linear_load_retry = findViewById(R.id.linear_load_retry);
        btn_back = findViewById(R.id.btn_back);
        txt_text = findViewById(R.id.title_text);
        button_online_error_retry = findViewById(R.id.button_online_error_retry);
        txt_text.setVisibility(View.VISIBLE);
        btn_back.setVisibility(View.VISIBLE);

        progressbar_loading = findViewById(R.id.progressbar_loading);
    }

    @Override
    public void onBackPressed() {
        // Web history is popped first. Otherwise the main screen is always started with
        // isStartMain passed along, whereas the header back button starts it only when isStartMain
        // is true.
        if (webivew_daily_tasks != null && webivew_daily_tasks.canGoBack()) {
            webivew_daily_tasks.goBack();
        } else {
            MainNavigator.startMain(this, isStartMain);
            finish();
        }
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(this);
        button_online_error_retry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_back) {
            if (webivew_daily_tasks != null && webivew_daily_tasks.canGoBack()) {
                webivew_daily_tasks.goBack();
            } else {
                if (isStartMain) {
                    MainNavigator.startMain(this, true);
                }
                finish();
            }

        } else if (i == R.id.button_online_error_retry) {
            // Retry reloads the saved url and makes the WebView visible again, because
            // onPageFinished hid it after the error.
            if (!TextUtils.isEmpty(url)) {
                isLoadeError = false;
                webivew_daily_tasks.setVisibility(View.VISIBLE);
                webivew_daily_tasks.loadUrl(url);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set right after super.onCreate.
        setContentView(R.layout.ac_daily_tasks);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered and the WebManager released when the activity is destroyed.
        unRegisterBroadcastReceiver();
        if (webManager != null) {
            webManager.destory();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the activity becomes visible. Only a VIEW intent with data is handled,
        // and its "result" query parameter decides the branch: "0" logs, shows a toast and
        // requests the award, while any other value, including a missing one, only logs and shows
        // a toast.
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String result = uri.getQueryParameter("result");
                if (TextUtils.equals(result, "0")) {
                    BehaviorLogUtils.logTaskComplete(getActivity(), "");
                    ToastUtils.showToast(this, "", Toast.LENGTH_SHORT);
                    //分享后领取奖励
                    doTaskShareAward(getActivity());
                } else {
                    BehaviorLogUtils.logTaskComplete(getActivity(), "");
                    ToastUtils.showToast(this, "", Toast.LENGTH_SHORT);
                }
                // Both branches turn off swipe-back and set isStartMain, so later back handling
                // returns through the main screen.
                setSwipeBackEnable(false);
                isStartMain = true;
                intent.setData(null); //分享结果只处理一次，回到前台时不再领取
            }
        }
    }

    /**
     * The award request runs off the main thread through TaskExecutor, and only the UI update is
     * posted back with runOnUiThread. Exceptions are logged and nothing is shown to the user.
     */
    private void doTaskShareAward(final Context context) {
        //做分享任务，领取奖励
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The call passes the task argument "1" to GiftTaskApi.
                    final DoTaskGiveGiftBeanInfo beanInfo = GiftTaskApi.getInstance(context).doTaskGiveGift("1");
                    if (null != beanInfo && beanInfo.publicBean != null) {
                        // Status "0" and status "16" are both treated as accepted and set the
                        // daily flag; any other status only reaches the tips log below.
                        if (TextUtils.equals(beanInfo.publicBean.getStatus(), "0") || TextUtils.equals(beanInfo.publicBean.getStatus(), "16")) {
                            PreferenceUtil.getInstance(getActivity()).setFlag("user.today.do.task");
                            // The award is saved and shown only when both priceUnit and remainSum
                            // are non-empty; otherwise the flag is set with no dialog.
                            if (!TextUtils.isEmpty(beanInfo.priceUnit) && !TextUtils.isEmpty(beanInfo.remainSum)) {
                                //保存金额
                                PreferenceUtil.getInstance(context).saveAward(beanInfo.remainSum, beanInfo.priceUnit);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webivew_daily_tasks.loadUrl("javascript:shareSuccess()");
                                        //弹出红包
                                        String tipsStr = beanInfo.amount + beanInfo.priceUnit;
                                        // The dialog always gets SHARE_PULL_USER_AWARD as its
                                        // type, whichever page is open.
                                        new AwardDialog(DailyTasksActivity.this, tipsStr, SHARE_PULL_USER_AWARD).show();
                                    }
                                });
                            }
                        }
                        alog.info("DailyTasksActivity tips:" + beanInfo.tips);
                    }
                } catch (Exception e) {
                    PayLog.printStackTrace(e);
                }

            }
        });
    }

    /**
     * err_code defaults to -1 when missing. Codes 1 and 2 only log for the current task type and
     * then return, so no award is requested. Code 0 logs, for example through logShareTask with
     * bookdes on the daily-share page, and then goes on to the award check. Any other code goes
     * straight to it. The award is requested only for the callback action on the daily-share page.
     */
    private void registerBroadcastReceiver() {
        rdoBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (null != intent) {
                        int errCode = intent.getIntExtra("err_code", -1);
                        alog.info("shareCode:" + errCode + ",bookdes:" + bookdes);
                        switch (errCode) {
                            case 0:
                                if (pageTaskType == DAILY_SHARE_TASK_AWARD) {
                                    BehaviorLogUtils.logShareTask(context, "",
                                            TextUtils.isEmpty(bookdes) ? "" : bookdes, 1);
                                } else if (pageTaskType == SHARE_PULL_USER_AWARD) {
                                    BehaviorLogUtils.logTaskComplete(DailyTasksActivity.this, "");
                                }
                                break;
                            case 1:
                                if (pageTaskType == DAILY_SHARE_TASK_AWARD) {
                                    BehaviorLogUtils.logTaskComplete(context, "");
                                } else if (pageTaskType == SHARE_PULL_USER_AWARD) {
                                    BehaviorLogUtils.logTaskComplete(DailyTasksActivity.this, "");
                                }
                                return;
                            case 2:
                                if (pageTaskType == DAILY_SHARE_TASK_AWARD) {
                                    BehaviorLogUtils.logTaskComplete(context, "");
                                } else if (pageTaskType == SHARE_PULL_USER_AWARD) {
                                    BehaviorLogUtils.logTaskComplete(DailyTasksActivity.this, "");
                                }
                                return;
                            default:
                                break;
                        }
                    }

                    if (action.equals("wechate.call.back.state.broadcast")) {
                        if (pageTaskType == DAILY_SHARE_TASK_AWARD) {
                            //分享成功,领取奖励
                            doTaskShareAward(getActivity());
                        }
                    }
                }
            }
        };
        // The filter has the single callback action plus the default category, so onReceive only
        // receives that broadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wechate.call.back.state.broadcast");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(rdoBroadcastReceiver, intentFilter);
    }

    private void unRegisterBroadcastReceiver() {
        if (null != rdoBroadcastReceiver) {
            // Exceptions from unregistering are swallowed. The field is then set to null, so a
            // second call does nothing.
            try {
                unregisterReceiver(rdoBroadcastReceiver);
            } catch (Exception e) {
            }
            rdoBroadcastReceiver = null;
        }
    }

    @Override
    public void qqShareComplete() {
        //QQ分享成功回调
        if (SHARE_PULL_USER_AWARD == pageTaskType) {
            BehaviorLogUtils.logTaskComplete(DailyTasksActivity.this, "");
        }
    }

    @Override
    public void qqShareCancel() {
        //QQ分享取消回调
        if (SHARE_PULL_USER_AWARD == pageTaskType) {
            BehaviorLogUtils.logTaskComplete(DailyTasksActivity.this, "");
        }
    }

    @Override
    public void qqShareError() {
        //QQ分享错误回调
        if (SHARE_PULL_USER_AWARD == pageTaskType) {
            BehaviorLogUtils.logTaskComplete(DailyTasksActivity.this, "");
        }
    }

    /**
     * Static field shared by all instances. The receiver logs it and passes it, with an empty
     * value replaced by "", to logShareTask when a code 0 share arrives on the daily-share page.
     */
    public static String bookdes = "";
}
