/*
 * Lists subscription channel names, where the selected position, and optionally the last one, are
 * shown with blank text. The adapter shares the channel list given to it, so addChannel and
 * removeSelected change the caller's list too. setSelected marks a position and redraws, and
 * removeSelected deletes that position and clears the mark.
 */
package app.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.bean.ChannelTypeResBeanInfo.Channel;

import java.util.List;

/**
 * 订阅分类列表adapter
 *
 */

public class SubscribeCategoryAdapter extends BaseAdapter{
    public List<Channel> channels;
    private Context context;
    private TextView nameView;

    boolean showLastItem=true;//是否显示最后一个
    public int selectedPosition = -1;// 选中的位置

    public SubscribeCategoryAdapter(Context context, List<Channel> channels) {
        this.context=context;
        this.channels=channels;
    }

    public Object getItem(int position) {
        return getChannel(position);
    }

    /**
     * Returns null only for a null or empty list; any other out-of-range position throws from
     * List.get.
     */
    public Channel getChannel(int position) {
        if (channels==null||channels.size()==0){
            return null;
        }
        return channels.get(position);
    }

    public List<Channel> getChannels(){
        return channels;
    }

    public void addChannel(Channel channel){
        channels.add(channel);
        notifyDataSetChanged();
    }

    public void setChannels(List<Channel> channels) {
        this.channels=channels;
    }

    public void setShowLastItem(boolean show){
        showLastItem=show;
    }

    // 删除选中的频道
    public void removeSelected() {
        // Needs setSelected to have chosen a valid index first.
        channels.remove(selectedPosition);
        selectedPosition = -1;// 还原
        notifyDataSetChanged();
    }

    // 设置删除的position
    public void setSelected(int postion) {
        selectedPosition = postion;
        notifyDataSetChanged();
    }

    public boolean isShowLastItem(){
        return showLastItem;
    }

    @Override
    public int getCount() {
        return channels==null?0:channels.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused. nameView is
        // overwritten each time, so it refers only to the latest row.
        View view = LayoutInflater.from(context).inflate(R.layout.subscribe_category_item,
                null);
        nameView = (TextView)view.findViewById(R.id.text_item);
        Channel channel=getChannel(position);
        nameView.setText(channel.getChannelTypeName());
       // Example: with 4 channels and showLastItem false, position 3 shows blank. The selected
       // position is blanked the same way, and -1 matches no row.
       if(!showLastItem&& position==channels.size()-1){
           nameView.setText("");
       }
        if (selectedPosition==position){
            nameView.setText("");
        }
        return view;
    }


}
