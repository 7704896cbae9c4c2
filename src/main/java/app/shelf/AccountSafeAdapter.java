/*
 * Backs a ListView of linked accounts. updateAccounts fills or replaces the list and notifies the
 * view. getView reuses row views through a holder kept in each view's tag, then bindAccountItem
 * sets the title, icon and bound state. A bound row shows the bound label and an unbound row shows
 * the bind button.
 */
package app.shelf;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.bean.AccountOperateBeanInfo;
import com.tormedex.utils.AccountTypeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号安全页适配器
 */
public class AccountSafeAdapter extends BaseAdapter {
    private static final String TAG = "AccountSafeAdapter";

    private Activity activity;
    private List<AccountOperateBeanInfo.AccountInfoBean> accountList;

    public AccountSafeAdapter(Activity activity) {
        this.activity = activity;
        accountList = new ArrayList<AccountOperateBeanInfo.AccountInfoBean>();
    }

    /**
     * Caches the four child views of one row so that a recycled row skips findViewById.
     */
    private class AccountViewHolder {
        public TextView titleView;
        public TextView bindedView;
        public ImageView iconView;
        public Button bindButton;

        public AccountViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.textview_title);
            bindedView = (TextView) view.findViewById(R.id.button_binded);
            iconView = (ImageView) view.findViewById(R.id.imageview_icon);
            bindButton = (Button) view.findViewById(R.id.button_bind_social_acount);
        }
    }

    public void clearHolder(AccountViewHolder holder) {
    }


    /**
     * 填充account数据到ui上
     */
    public void bindAccountItem(AccountOperateBeanInfo.AccountInfoBean accountInfoBean, AccountViewHolder holder, int position) {
        // A null bean, or a bean with an empty key, is not bound at all.
        if (accountInfoBean != null && !TextUtils.isEmpty(accountInfoBean.key)) {
            // 显示账号类型
            if (AccountTypeUtils.getAccountType(accountInfoBean.key) == 2) {
                holder.titleView.setText("QQ账号");
                holder.iconView.setImageResource(R.drawable.ic_qq);
            } else if (AccountTypeUtils.getAccountType(accountInfoBean.key) == 1) {
                holder.titleView.setText("微信账号");
                holder.iconView.setImageResource(R.drawable.ic_wx);
            } else if (AccountTypeUtils.getAccountType(accountInfoBean.key) == 3) {
                holder.titleView.setText("微博账号");
                holder.iconView.setImageResource(R.drawable.ic_wb);
            }


            // 显示是否绑定
            if (!TextUtils.isEmpty(accountInfoBean.id)) {
                holder.bindButton.setVisibility(View.GONE);
                holder.bindedView.setVisibility(View.VISIBLE);
            } else {
                holder.bindedView.setVisibility(View.GONE);
                holder.bindButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 刷新页面
     */
    public void updateAccounts(List<AccountOperateBeanInfo.AccountInfoBean> list, boolean isClean) {
        // With isClean the new list replaces the old one; without it the items are appended after
        // the current ones.
        if (isClean) {
            accountList.clear();

        }
        // A null or empty list adds nothing, but the notify below still runs, so isClean with an
        // empty list clears the screen.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                accountList.add(list.get(i));
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return accountList.size();
    }

    @Override
    public Object getItem(int position) {
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder = null;
        // On first use the row is inflated and its holder stored in the view tag; a recycled view
        // gets its holder back from that tag.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_account_safe, null);
            holder = new AccountViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }

        bindAccountItem(accountList.get(position), holder, position);
        return convertView;
    }


}
