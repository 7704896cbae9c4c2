/*
 * Shows recharge records in a RecyclerView, one item_recharge_record row per record. Each row
 * shows a description, a time line and an amount. Its background strip, icon and text colours
 * switch on whether the status field is exactly "0". onCreateViewHolder and onBindViewHolder only
 * delegate to the public create and bind methods, which check bounds before binding. setData
 * replaces or appends records and then refreshes the whole list.
 */
package app.shelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.bean.RechargeRecordBean;
import com.tormedex.utils.DensityUtil;
import com.tormedex.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordAdapter extends RecyclerView.Adapter {
    
    /**
     * Created in the constructor and never reassigned in this class. getRecords hands out this
     * same list, so outside changes show after the next notify.
     */
    List<RechargeRecordBean.RechargeRecordBeanInfo> records = null;
    Context context;
    
    public RechargeRecordAdapter(Context contxt) {
        this.context = contxt;
        records = new ArrayList<>();
    }
    
    /**
     * Decodes the resource on every call and puts a new strip view in the row's container in place
     * of the last bind's one. The bitmap repeats across the width and is clamped vertically.
     */
    private void addBackgroundStrip(RecordViewHolder holder, int resId) {
        // Decoding runs on every bind, so a row scrolled back into view decodes its strip bitmap
        // again.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
        //创建图形
        BitmapDrawable   bmpDraw = new BitmapDrawable(bm);
        //设置平铺方式
        bmpDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        //抗抖动处理
        bmpDraw.setDither(true);
        View background = new View(context);
        background.setBackgroundDrawable(bmpDraw);
        // The strip fills the container's width and is 12 dp high, converted to pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 12));
        background.setLayoutParams(layoutParams);
        // Removing old children first keeps exactly one strip in a recycled row, however often it
        // is rebound.
        holder.container.removeAllViews();
        holder.container.addView(background);
    }

    public RecordViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
    // The row is inflated with a null parent, so layout attributes on the row's root are not
    // applied to it.
    View  view = View.inflate(context, R.layout.item_recharge_record, null);
        return new RecordViewHolder(view);
    }

    public List<RechargeRecordBean.RechargeRecordBeanInfo> getRecords() {
        return records;
    }

    /**
     * Clears the texts and hides the expire icon. Text colours are not reset here, which is why
     * both status branches in bindRecord set all three.
     */
    public void resetViewHolder(RecordViewHolder holder) {
        holder.titleView.setText("");
        holder.timeView.setText("");
        holder.amountView.setText("");
        holder.expireIcon.setVisibility(View.GONE);

    }

    public void bindRecordViewHolder(RecordViewHolder holder, int position) {
      RechargeRecordBean.RechargeRecordBeanInfo   info =null;
      // A position at or beyond the list size leaves the row untouched, without even a reset.
      if(records!=null && records.size()> position){
        info = records.get(position);
         bindRecord(info, holder);
      }
    }

    public void bindRecord(RechargeRecordBean.RechargeRecordBeanInfo info, RecordViewHolder holder) {
        resetViewHolder(holder);
        if (info != null) {
            holder.titleView.setText(info.getRechargeDes());
            // The validity text is shown only when both the end time and the status are non-empty.
            // For example, end time "x" with status "0" shows the validity prefix and "x". An
            // empty status falls back to the recharge time.
            if (!TextUtils.isEmpty(info.getEndTime()) && !TextUtils.isEmpty(info.getStatus())) {
                holder.timeView.setText("有效期：" + info.getEndTime());
            } else {
                holder.timeView.setText(info.getRechargeTime());
            }
            // A non-empty account string is required for any amount. If the amount is empty, the
            // account string is rendered as HTML. Otherwise the amount is followed by the price
            // unit from PreferenceUtil, so "30" shows as "30" plus that unit.
            if (!TextUtils.isEmpty(info.getRechargeAcount())) {
                if (TextUtils.isEmpty(info.getAmount())) {
                    holder.amountView.setText(Html.fromHtml(info.getRechargeAcount()));
                } else {
                    holder.amountView.setText(info.getAmount() + PreferenceUtil.getInstance(context).getPriceUnit());
                    
                }
            } else {
                holder.amountView.setText("");
            }
            // Only the exact string "0" takes the expired styling; null or any other status gets
            // the normal strip and colours.
            if ("0".equals(info.getStatus())) { // expired
                addBackgroundStrip(holder, R.drawable.ac_recharge_record_pay_bg_expire);
                holder.expireIcon.setVisibility(View.VISIBLE);
                int color = context.getResources().getColor(R.color.iv_recharge_record_expire_color);
                holder.titleView.setTextColor(color);
                holder.timeView.setTextColor(color);
                holder.amountView.setTextColor(color);
            } else {
                addBackgroundStrip(holder, R.drawable.ac_recharge_record_pay_bg);
                holder.expireIcon.setVisibility(View.GONE);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.dz_recharge_text_color1));
                holder.timeView.setTextColor(context.getResources().getColor(R.color.dz_recharge_color5));
                holder.amountView.setTextColor(context.getResources().getColor(R.color.ac_recharge_record_text_color));
            }
        }
    }
    
    
    @Override
    public int getItemCount() {
        return records.size();
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecordViewHolder((RecordViewHolder) holder, position);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }
    
    /**
     * With isClear true the records are replaced, otherwise appended. Null or empty data still
     * notifies, so a clear with no data empties the list.
     */
    public void setData(List<RechargeRecordBean.RechargeRecordBeanInfo> data, boolean isClear) {
        if (isClear) {
            records.clear();
        }
        if (data != null) {
            int dataSize = data.size();
            if (dataSize > 0) {
                records.addAll(data);
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * Holds the row's views; container is the RelativeLayout that addBackgroundStrip refills on
     * each bind.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {

        TextView  titleView;
        TextView  amountView;
        ImageView expireIcon;
        TextView                   timeView;
        RelativeLayout             container;
        
         public RecordViewHolder(View view) {
            super(view);
             titleView = (TextView) view.findViewById(R.id.tv_body_recharge_record);
             amountView = (TextView) view.findViewById(R.id.tv_acount_recharge_record);
             expireIcon = (ImageView) view.findViewById(R.id.iv_recharge_record_expire);
             timeView = (TextView) view.findViewById(R.id.tv_time_recharge_record);
             container = (RelativeLayout) view.findViewById(R.id.relative_recharge_record);
        }
    }
}
