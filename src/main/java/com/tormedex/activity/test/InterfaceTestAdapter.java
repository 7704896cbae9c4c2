/*
 * Lists interface request codes as rows of the form "code:description", e.g. "101:" followed by
 * the text stored for 101. numberList fixes the row order and data supplies each row's
 * description, so both must hold the same codes.
 */
package com.tormedex.activity.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dz.mfxsydb.R;

import java.util.HashMap;
import java.util.List;

public class InterfaceTestAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private HashMap<Integer, String> data = new HashMap<Integer, String>();
    private List<Integer> numberList;
    private Context context;

    public InterfaceTestAdapter(Context context, HashMap<Integer, String> data, List<Integer> numberList) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.data = data;
        this.numberList = numberList;
    }

    /**
     * The count comes from the map while getView indexes numberList, so the two need equal sizes;
     * initMap puts each of its 25 codes in both.
     */
    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Recycles convertView through the holder tag; unlike AppListAdapter, this adapter leaves the
     * text at the layout's own gravity.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        InterfaceTestHolder holder;

        if (null == convertView) {
            holder = new InterfaceTestHolder();
            convertView = inflater.inflate(R.layout.item_interface_test, null);
            holder.tv_interface_test = (TextView) convertView.findViewById(R.id.tv_interface_test);
            convertView.setTag(holder);
        } else {
            holder = (InterfaceTestHolder) convertView.getTag();
        }
        holder.tv_interface_test.setText(String.valueOf(numberList.get(position)) + ":" +
                data.get(numberList.get(position)));
        return convertView;
    }

    class InterfaceTestHolder {
        TextView tv_interface_test;
    }
}
