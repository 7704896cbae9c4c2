/*
 * Fills a list of activity entries, each row showing an activity's name and image and opening
 * CenterDetailActivity with the activity's link when tapped. setItems keeps the caller's list as
 * is. getView inflates or reuses a row and its cached CenterViewHolder. bindHolder resets the
 * title and sets the click listener, then fills text and image when the entry has both a name and
 * a summary.
 */
package app.shelf;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.bean.CenterBean.CenterInfo;
import com.iss.app.IssActivity;

import java.util.List;

/**
 * 活动列表 listview adapter
 */

public class CenterAdapter extends BaseAdapter {
    private Context context;
    private List<CenterInfo> items;


    public CenterAdapter(Context context) {
        this.context = context;
    }

    private void clearHolder(CenterViewHolder viewHolder) {
        viewHolder.titleView.setText("");
    }

    private void bindClickListener(final CenterInfo item, CenterViewHolder viewHolder) {
        viewHolder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CenterDetailActivity.class);
                intent.putExtra("url", item.getActivityHref());
                context.startActivity(intent);
                IssActivity.showActivity(context);
            }
        });
    }

    /**
     * The click listener is set before the null and empty checks, so every bound row gets one. The
     * title and image are filled only when both name and summary are non-empty; otherwise the
     * title stays blank from clearHolder and the image view is not touched.
     */
    public void bindHolder(final CenterInfo item, CenterViewHolder viewHolder) {
        clearHolder(viewHolder);
        bindClickListener(item, viewHolder);

        if (item != null && !TextUtils.isEmpty(item.getActivityName()) && !TextUtils.isEmpty(item.getActivitySummary())) {
            viewHolder.titleView.setText(item.getActivityName());
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.getActivityImage(), viewHolder.imageView);
        }

    }

    /**
     * Keeps a reference to the caller's list and does not request a redraw; a null list gives zero
     * rows.
     */
    public void setItems(List<CenterInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CenterViewHolder viewHolder = null;
        View rootView;
        if (convertView == null) {
            rootView = View.inflate(context, R.layout.item_center, null);
            viewHolder = new CenterViewHolder(rootView);
            // The holder is stored as the row's tag, so a recycled row reuses its looked-up views
            // instead of calling findViewById again.
            rootView.setTag(viewHolder);
        } else {
            rootView = convertView;
            viewHolder = (CenterViewHolder) rootView.getTag();
        }
        bindHolder(items.get(position), viewHolder);
        return rootView;
    }

    private class CenterViewHolder {
        public View root;
        public TextView titleView;
        public ImageView imageView;
        public ImageView clickView;
        public View itemView;

        public CenterViewHolder(View root) {
            this.root = root;
            this.titleView = (TextView) root.findViewById(R.id.txt_centertitle);
            this.imageView = (ImageView) root.findViewById(R.id.imgview_ad);
            this.clickView = (ImageView) root.findViewById(R.id.imgview_click_bg);
            this.itemView = root.findViewById(R.id.vCenterItem);
        }
    }
}
