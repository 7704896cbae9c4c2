/*
 * Two-stage red envelope dialog. The first panel shows a tip and an open button. Pressing the
 * button plays a 2-second animation, after which the second panel shows the cash amount and a
 * share button. show(String) parses a JSON payload into the public fields, fills the views and
 * only then opens the dialog. All four clickable views route through onClick, and the close icons
 * and a failed show end in dismiss.
 */
package com.tormedex.recharge.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.lib.utils.alog;
import com.tormedex.utils.AmountFormatter;
import com.tormedex.utils.BehaviorLogUtils;
import com.tormedex.utils.ShareUtil;
import com.iss.app.BaseDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class RechargeGiveRedEnvelopes extends BaseDialog implements View.OnClickListener {

    private Activity mActivity;
    private RelativeLayout include_dz_recharge_give_red_envelopes;
    private Button button_give_envelopes;
    private TextView textview_market_tips;
    private ImageView imageview_give_red_envelopes_close;
    private RelativeLayout include_dz_recharge_show_red_envelopes;
    private Button button_share;
    private TextView textview_cash_account;
    private TextView textview_accoun_tips;
    private TextView textview_share_tips;
    private ImageView imageview_show_redenvelopes_close;

    /**
     * Supplied by the constructor and attached in setListener, so the caller learns of every
     * dismissal, including one caused by bad JSON in show.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Filled by show from the JSON payload. optString yields an empty string for a missing key, so
     * these are never null after a successful parse.
     */
    public String marketTips;
    public String cashAccount;
    public String accounTips;

    /**
     * The first three are read only when the share button is pressed, while shareTips is just
     * displayed.
     */
    public String shareUrl;
    public String shareTitle;
    public String shareDes;
    public String shareTips;

    public RechargeGiveRedEnvelopes(Activity context, DialogInterface.OnDismissListener onDismissListener) {
        super(context, R.style.dialog_normal);
        this.mActivity = context;
        this.onDismissListener = onDismissListener;

        setContentView(R.layout.dz_recharge_red_envelopes_main);
        setProperty(1, 1);
    }

    /**
     * Starts on the give panel with the show panel hidden. Back can cancel the dialog, but touches
     * outside cannot. The panel fields must already be set by initView.
     */
    protected void initData() {
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        include_dz_recharge_give_red_envelopes.setVisibility(View.VISIBLE);
        include_dz_recharge_show_red_envelopes.setVisibility(View.GONE);
    }

    /**
     * Each panel has its own close icon. initData, setListener and show all dereference these
     * fields, so this lookup must run first or they throw NullPointerException.
     */
    protected void initView() {
        include_dz_recharge_give_red_envelopes = (RelativeLayout) findViewById(R.id.include_dz_recharge_give_red_envelopes);
        button_give_envelopes = (Button) findViewById(R.id.button_give_envelopes);
        textview_market_tips = (TextView) findViewById(R.id.textview_market_tips);
        imageview_give_red_envelopes_close = (ImageView) findViewById(R.id.imageview_give_red_envelopes_close);

        include_dz_recharge_show_red_envelopes = (RelativeLayout) findViewById(R.id.include_dz_recharge_show_red_envelopes);
        button_share = (Button) findViewById(R.id.button_share);
        textview_cash_account = (TextView) findViewById(R.id.textview_cash_account);
        textview_accoun_tips = (TextView) findViewById(R.id.textview_accoun_tips);
        textview_share_tips = (TextView) findViewById(R.id.textview_share_tips);
        imageview_show_redenvelopes_close = (ImageView) findViewById(R.id.imageview_show_redenvelopes_close);
    }

    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            // Logs the open event and swaps the background image. Only when the 2000 ms animation
            // ends are the panels switched, so the amount stays hidden until then.
            case R.id.button_give_envelopes:
                BehaviorLogUtils.logEvent(mActivity, "b412");
                button_give_envelopes.setBackgroundResource(R.drawable.dz_recharge_give_envelopes_money);
                // ObjectAnimator exists from HONEYCOMB on. There the button turns a full 360
                // degrees about its vertical axis with its text cleared at the start. Older
                // versions scale it from 1x to 2x around its centre instead.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ObjectAnimator flipAnimator = ObjectAnimator.ofFloat(button_give_envelopes, "rotationY", new float[] {0.0F, 360.0F});
                    flipAnimator.addListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator animator) {
                            button_give_envelopes.setText("");
                        }

                        public void onAnimationRepeat(Animator animator) {

                        }

                        public void onAnimationEnd(Animator animator) {
                            include_dz_recharge_give_red_envelopes.setVisibility(View.GONE);
                            include_dz_recharge_show_red_envelopes.setVisibility(View.VISIBLE);
                        }

                        public void onAnimationCancel(Animator animator) {

                        }
                    });
                    flipAnimator.setDuration(2000);
                    flipAnimator.start();
                } else {
                    ScaleAnimation animation = new ScaleAnimation(1.0F, 2.0F, 1.0F, 2.0F,
                            Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    animation.setDuration(2000);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {

                        }

                        public void onAnimationRepeat(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                            include_dz_recharge_give_red_envelopes.setVisibility(View.GONE);
                            include_dz_recharge_show_red_envelopes.setVisibility(View.VISIBLE);
                        }
                    });
                    button_give_envelopes.startAnimation(animation);
                }
                break;
            case R.id.button_share:
                BehaviorLogUtils.logEvent(mActivity, "b413");
                // The bitmap is loaded synchronously, so the click handler waits for the image
                // before ShareUtil receives it with the three share fields.
                ShareUtil.share(mActivity, 1,
                        shareUrl, shareTitle, shareDes, ImageLoader.getInstance().loadImageSync("drawable://2130837937"));
                break;
            case R.id.imageview_show_redenvelopes_close:

                dismiss();

                break;
            case R.id.imageview_give_red_envelopes_close:

                dismiss();

                break;
            default:
                break;
        }
    }

    protected void setListener() {
        button_give_envelopes.setOnClickListener(this);
        button_share.setOnClickListener(this);
        imageview_show_redenvelopes_close.setOnClickListener(this);
        imageview_give_red_envelopes_close.setOnClickListener(this);

        setOnDismissListener(onDismissListener);
        // Returning false leaves every key to the dialog's default handling, so back still cancels
        // as allowed by setCancelable(true).
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    /**
     * Any exception, such as a JSONException from malformed input, is logged and the dialog is
     * dismissed without opening. For example, "{}" parses, leaves every field empty and shows
     * blank texts. super.show runs only after all four text views are set.
     */
    public void show(String redPacketInfo) {
        BehaviorLogUtils.logEvent(mActivity, "b411");
        try {
            JSONObject json = new JSONObject(redPacketInfo);
            marketTips = json.optString("marketTips");
            cashAccount = json.optString("cashAccount");
            accounTips = json.optString("accounTips");
            shareUrl = json.optString("shareUrl");
            shareTitle = json.optString("shareTitle");
            shareDes = json.optString("shareDes");
            shareTips = json.optString("shareTips");

            alog.debug("shareUrl:" + shareUrl + ",marketTips:" + marketTips + ",cashAccount:" + cashAccount
                    + ",accounTips:" + accounTips + ",shareTitle:" + shareTitle + ",shareDes:"
                    + shareDes + ",shareTips:" + shareTips);

            textview_market_tips.setText(marketTips);
            textview_accoun_tips.setText(accounTips);
            textview_share_tips.setText(shareTips);
            // The amount string is passed to AmountFormatter together with the suffix " 元" and the
            // value 36 before display.
            textview_cash_account.setText(new AmountFormatter(cashAccount).appendSized(" 元", 36));
            super.show();
        } catch (Exception e) {
            alog.printStackTrace(e);
            dismiss();
        }
    }

}
