/*
 * Backs an animated expandable list of recharge options, where each group is one payment way and
 * its children are the money entries from that group's money list. Each view is built in one of
 * two modes, depending on whether RechargeTypeUtils reports single-book mode at bind time. In
 * single-book mode, groups show a select icon, and children use a layout whose checkbox is looked
 * up through ViewHolderUtils. Otherwise, groups show an up or down arrow, and children use a
 * cached ChildViewHolder. The selected group and child are held in two fields that every bind
 * reads, and expanding a group resets the selection to that group's first child. setData replaces
 * or extends the groups and then notifies the list.
 */
package app.shelf;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.bean.RechargeListBeanInfo;
import com.tormedex.utils.DensityUtil;
import com.tormedex.utils.DisplayOptionUtil;
import com.tormedex.utils.ViewHolderUtils;
import com.tormedex.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class RechargeExpandAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private Activity activity;
    /**
     * Selection starts at 0 and 0, so the first group and its first child show as selected before
     * any call to setSelectedPosition.
     */
    int selectedGroup = 0;
    int selectedChild = 0;
    /**
     * Every position-based getter indexes this list directly, so a position outside its size
     * throws rather than returning null.
     */
    private List<RechargeListBeanInfo.RechargeListBean> groups;
    
    public RechargeExpandAdapter(Activity activit) {
        this.activity = activit;
        this.groups = new ArrayList<RechargeListBeanInfo.RechargeListBean>();
    }
    
    public int getSelectedGroup() {
        return selectedGroup;
    }
    
    @Override
    public int getRealChildrenCount(int groupPosition) {
        // The group's money list must be non-null here, because it is sized without a check.
        return groups.get(groupPosition).getRechargeMoneyList().size();
    }
    
    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        RechargeListBeanInfo.RechargeMoneyBean child = groups.get(groupPosition)
                .getRechargeMoneyList().get(childPosition);
        
        // The mode is queried on every call, so the same adapter picks the layout and binding
        // rules per view rather than once.
        if (com.tormedex.utils.RechargeTypeUtils.getInstance().isSingleBook(activity)) {
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_recharge_group_child_single_book, null);
            }
            // 跟换自动扣费按钮的背景
            if (groupPosition == getSelectedGroup() && getSelectedChild() == childPosition) {
                ViewHolderUtils.get(convertView, R.id.checkbox).setBackgroundResource(R.drawable.dz_charge_auto_order_checked);
            } else {
                ViewHolderUtils.get(convertView, R.id.checkbox).setBackgroundResource(R.drawable.dz_charge_auto_order_uncheck);
            }
            // No reset runs before this bind, so a field whose bean value is empty keeps what the
            // recycled view last showed.
            bindSingleChildView(child, convertView);
            
        } else {
            //子节点信息
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_recharge_group_child, null);
                // The holder finds the child views once, and the tag carries it to later recycled
                // binds.
                holder = new ChildViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            bindChildView(child, holder);
        }
        
        return convertView;
    }
    
    /**
     * Only the two fields are stored; nothing is notified, so the new checked marks appear when
     * the rows are next rebound.
     */
    public void setSelectedPosition(int groupPosition, int childPosition) {
        this.selectedGroup = groupPosition;
        this.selectedChild = childPosition;
    }
    
    /**
     * Clears every child field before binding so a recycled row carries nothing from its previous
     * child. The present icon becomes INVISIBLE, keeping its space, while the top-right tip
     * becomes GONE.
     */
    public void resetChildHolder(ChildViewHolder holder) {
        holder.nameView.setText("");
        holder.tipsBLView.setText("");
        holder.tipsBRView.setText("");
        holder.tipsTRView.setText("");
        holder.presentIcon.setVisibility(View.INVISIBLE);
        holder.tipsTRView.setVisibility(View.GONE);
    }
    
    /**
     * Restores group defaults: empty texts, a down arrow and an unchecked select icon.
     */
    public void resetGroupHolder(GroupViewHolder holder) {
        holder.wayNameView.setText("");
        holder.discountView.setText("");
        holder.arrowIcon.setImageResource(R.drawable.dz_recharge_list_arrow_down);
        holder.selectIcon.setBackgroundResource(R.drawable.dz_charge_auto_order_uncheck);
    }
    
    /**
     * 绑定分组头部   展开和收起图标    是自动订阅，还是普通订阅
     */
    public void bindGroupView(RechargeListBeanInfo.RechargeListBean group, GroupViewHolder holder, boolean isExpanded, int groupPosition) {
        resetGroupHolder(holder);
        if (group != null) {
            if (!TextUtils.isEmpty(group.getName())) {
                holder.wayNameView.setText("" + group.getName());
            }
            // The group's type tip wins. Only when it is empty is the top-right tip of the last
            // money entry used. For example, with an empty type tip and children A, B, C where C's
            // tipsTR is "x", the discount text shows "x".
            if (!TextUtils.isEmpty(group.getTypeTips())) {
                holder.discountView.setText("" + group.getTypeTips());
            } else {
                if (group.getRechargeMoneyList() != null && group.getRechargeMoneyList().size() > 0) {
                    RechargeListBeanInfo.RechargeMoneyBean groupRightData = group.getRechargeMoneyList()
                            .get(group.getRechargeMoneyList().size() - 1);
                    if (groupRightData != null) {
                        if (!TextUtils.isEmpty(groupRightData.getTipsTR())) {
                            holder.discountView.setText("" + groupRightData.getTipsTR());
                        }
                    }
                }
            }
            
            
            // 加载充值列表图标
            if (!TextUtils.isEmpty(group.getIcon())) {
                // The icon is loaded asynchronously through the Universal Image Loader singleton,
                // and only when the group has a non-empty icon URL.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(group.getIcon(), holder.wayIcon, DisplayOptionUtil.getDisplayOptions(true));
            }
            
            // In single-book mode a group acts as a selectable item, so its icon is checked
            // whenever it is the selected group, whichever child is selected.
            if (com.tormedex.utils.RechargeTypeUtils.getInstance().isSingleBook(activity)) {
                
                holder.arrowIcon.setVisibility(View.GONE);
                holder.selectIcon.setVisibility(View.VISIBLE);
                
                // 跟换自动扣费按钮的背景
                if (groupPosition == getSelectedGroup()) {
                    holder.selectIcon.setBackgroundResource(R.drawable.dz_charge_auto_order_checked);
                } else {
                    holder.selectIcon.setBackgroundResource(R.drawable.dz_charge_auto_order_uncheck);
                }
                
                
            } else {
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.selectIcon.setVisibility(View.GONE);
                // The arrow follows the expanded state passed in by the list: up when open, down
                // when closed.
                if (isExpanded) {
                    holder.arrowIcon.setImageResource(R.drawable.dz_recharge_list_arrow_up);
                } else {
                    holder.arrowIcon.setImageResource(R.drawable.dz_recharge_list_arrow_down);
                }
            }
            
            // Forces every group row to 43 dp, converted to pixels with DensityUtil, with a new
            // LayoutParams object on each bind.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                                                                 DensityUtil.dip2px(activity, 43));
            holder.root.setLayoutParams(layoutParams);
            
        }
    }
    
    /**
     * Looks the views up from the row on each call instead of using a holder. In this layout only
     * the bottom-right tip is shown, and only when both the bottom-left and bottom-right tips are
     * non-empty.
     */
    public void bindSingleChildView(RechargeListBeanInfo.RechargeMoneyBean child, View convertView) {
        if (child != null) {
            
            TextView nameView = (TextView) ViewHolderUtils.get(convertView, R.id.tv_money_name);
            TextView tipsBRView = (TextView) ViewHolderUtils.get(convertView, R.id.textview_money_tipsBR);
            TextView tipTRVIew = (TextView) ViewHolderUtils.get(convertView, R.id.textview_money_tipsTR);
            ImageView presentIcon = (ImageView) ViewHolderUtils.get(convertView, R.id.iv_money_present);
            
            if (!TextUtils.isEmpty(child.getName())) {
                nameView.setText("" + child.getName());
            }
            if (!TextUtils.isEmpty(child.getTipsBL())) {
                if (!TextUtils.isEmpty(child.getTipsBR())) {
                    presentIcon.setVisibility(View.VISIBLE);
                    tipsBRView.setText(child.getTipsBR());
                } else {
                    // When the bottom-left tip is empty, neither branch runs, and the icon's
                    // visibility is left as it was.
                    presentIcon.setVisibility(View.INVISIBLE);
                }
            }
            if (!TextUtils.isEmpty(child.getTipsTR())) {
                tipTRVIew.setVisibility(View.VISIBLE);
                // The top-right tip is wrapped in full-width parentheses before display.
                tipTRVIew.setText("（" + child.getTipsTR() + "）");
            } else {
                tipTRVIew.setVisibility(View.GONE);
            }
            
        }
    }
    
    public void bindChildView(RechargeListBeanInfo.RechargeMoneyBean child, ChildViewHolder holder) {
        resetChildHolder(holder);
        if (child != null) {
            if (!TextUtils.isEmpty(child.getName())) {
                holder.nameView.setText("" + child.getName());
            }
            // With BL "a" and BR "b", the icon shows and both texts are set. With BL "a" and BR
            // empty, only BL is set and the icon stays invisible. With BL empty, both texts stay
            // cleared by the reset.
            if (!TextUtils.isEmpty(child.getTipsBL())) {
                if (!TextUtils.isEmpty(child.getTipsBR())) {
                    holder.presentIcon.setVisibility(View.VISIBLE);
                    holder.tipsBLView.setText(child.getTipsBL());
                    holder.tipsBRView.setText(child.getTipsBR());
                } else {
                    holder.tipsBLView.setText(child.getTipsBL());
                    holder.presentIcon.setVisibility(View.INVISIBLE);
                }
            }
            if (!TextUtils.isEmpty(child.getTipsTR())) {
                holder.tipsTRView.setVisibility(View.VISIBLE);
                holder.tipsTRView.setText("（" + child.getTipsTR() + "）");
            } else {
                holder.tipsTRView.setVisibility(View.GONE);
            }
            
            // Child rows get the same fixed 43 dp height as group rows.
            AbsListView.LayoutParams   layoutParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                                                              DensityUtil.dip2px(activity,43));
            holder.childRoot.setLayoutParams(layoutParams);
        }
    }
    
    /**
     * With isClear true, the groups are replaced; with false, they are appended. Null or empty
     * data still clears, when asked to, and still notifies. The beans are added by reference.
     */
    public void setData(List<RechargeListBeanInfo.RechargeListBean> data, boolean isClear) {
        if (isClear) {
            this.groups.clear();
        }
        if (data != null) {
            int dataSize = data.size();
            if (dataSize > 0) {
                for (int i = 0; i < dataSize; i++) {
                    this.groups.add(data.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }
    
    public int getSelectedChild() {
        return selectedChild;
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getRechargeMoneyList().get(childPosition);
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }
    
    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }
    
    @Override
    public int getGroupCount() {
        return groups.size();
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    
    @Override
    public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        //分组布局
        RechargeListBeanInfo.RechargeListBean   group = groups.get(groupPosition);
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_recharge_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The expanded flag and the position are passed through so the bind can choose the arrow
        // or the select-icon state.
        bindGroupView(group, holder, isExpanded, groupPosition);
        return convertView;
    }
    
    @Override
    public boolean hasStableIds() {
        return false;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // super runs first, then the selection moves to child 0 of the newly expanded group.
        setSelectedPosition(groupPosition, 0);
    }
    
    /**
     * Caches the group row's views, found once in item_recharge_group.
     */
    private class GroupViewHolder {
        private RelativeLayout  root;
        private TextView        wayNameView;
        private TextView        discountView;
        private ImageView       arrowIcon;
        private ImageView       selectIcon;
        private ImageView       wayIcon;
        
        public GroupViewHolder(View convertView) {
            root = (RelativeLayout) convertView.findViewById(R.id.rl_group_root);
            wayNameView = (TextView) convertView.findViewById(R.id.tv_recharge_way);
            discountView = (TextView) convertView.findViewById(R.id.tv_recharge_way_discount);
            arrowIcon = (ImageView) convertView.findViewById(R.id.iv_recharge_list_arrow);
            selectIcon = (ImageView) convertView.findViewById(R.id.iv_recharge_list_select);
            wayIcon = (ImageView) convertView.findViewById(R.id.iv_recharge_way_icon);
        }
    }
    
    /**
     * Caches the child row's views, found once in item_recharge_group_child.
     */
    private class ChildViewHolder {
        private RelativeLayout   childRoot;
        private TextView         nameView;
        private TextView         tipsBLView;
        private TextView         tipsBRView;
        private TextView         tipsTRView;
        private ImageView        presentIcon;
        
        public ChildViewHolder(View convertView) {
            childRoot = (RelativeLayout) convertView.findViewById(R.id.rl_group_child_root);
            nameView = (TextView) convertView.findViewById(R.id.tv_money_name);
            tipsBLView = (TextView) convertView.findViewById(R.id.textview_money_tipsBL);
            tipsBRView = (TextView) convertView.findViewById(R.id.textview_money_tipsBR);
            tipsTRView = (TextView) convertView.findViewById(R.id.textview_money_tipsTR);
            presentIcon = (ImageView) convertView.findViewById(R.id.iv_money_present);
        }
    }
}
