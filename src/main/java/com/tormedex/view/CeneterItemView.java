/*
 * A row in the activity-centre list showing an activity's title and banner image. Rows come from
 * create, which inflates the layout with this class as its root and binds the child views; setData
 * then clears the title, rebinds the click overlay to the new info and fills the title and image.
 * Tapping the overlay opens CenterDetailActivity with the activity's link as the "url" extra, then
 * calls IssActivity.showActivity.
 */
package com.tormedex.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.bean.CenterBean;
import com.iss.app.IssActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 活动中心item 
 */
public class CeneterItemView extends LinearLayout {

    private Context context;

    private ImageView adImage;

    private ImageView clickBg;
    private TextView titleText;
    private View itemView;

    /**
     * Used by inflation; the child views are bound by create, not here.
     */
    public CeneterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The cast holds only because item_center's root is this class; with a null parent the root
     * gets no LayoutParams, so the list that adds it assigns them.
     */
    public static CeneterItemView create(Context context) {
        CeneterItemView itemView = (CeneterItemView) LayoutInflater.from(context).inflate(R.layout.item_center, null);
        itemView.initViews();
        return itemView;
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.txt_centertitle);
        adImage = (ImageView) findViewById(R.id.imgview_ad);
        clickBg = (ImageView) findViewById(R.id.imgview_click_bg);
        itemView = findViewById(R.id.vCenterItem);
    }

    /**
     * 默认值
     */
    private void resetTitle() {
        titleText.setText("");
    }

    /**
     * A null info passed to setData is still wired up here; a click on it then does nothing.
     */
    private void setLisener(final CenterBean.CenterInfo centerInfo) {
        clickBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (centerInfo == null) {
                    return;
                }
                Intent intent = new Intent(context, CenterDetailActivity.class);
                intent.putExtra("url", centerInfo.getActivityHref());
                context.startActivity(intent);
                IssActivity.showActivity(context);
            }
        });
    }

    public void setData(CenterBean.CenterInfo centerInfo) {
        resetTitle();
        setLisener(centerInfo);
        // Title and image are filled only when both name and summary are non-empty; otherwise the
        // title stays cleared and the image view keeps whatever it showed before.
        if (centerInfo != null && !TextUtils.isEmpty(centerInfo.getActivityName()) && !TextUtils.isEmpty(
                centerInfo.getActivitySummary())) {
            titleText.setText(centerInfo.getActivityName());
            ImageLoader.getInstance().displayImage(centerInfo.getActivityImage(), adImage);
        }
    }
}
