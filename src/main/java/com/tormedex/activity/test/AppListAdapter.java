/*
 * Backs the installed-app list in InterfaceTestActivity by showing each PostionValue's showStr as
 * one left-aligned text row. Passing a new list to notifyDataSetChanged(List) swaps the rows,
 * which is how the search filter narrows them. getShowList returns whichever list is currently
 * shown, so the activity can map a clicked position to its PostionValue, whose position field
 * indexes the activity's installed package list.
 */
package com.tormedex.activity.test;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dz.mfxsydb.R;

import java.util.List;

public class AppListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<PostionValue> showList = null;
    private Context context;

    /**
     * Keeps a reference to the caller's list rather than a copy, so the activity's later filtered
     * lists replace it through notifyDataSetChanged(List).
     */
    public AppListAdapter(Context context, List<PostionValue> showList) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.showList = showList;
    }

    /**
     * Label lookup for a package; null when the package is not installed (e.g. removed since the
     * list was built).
     */
    public static String getApplicationeName(Context context, String applicationPkg) {
        ApplicationInfo applicationInfo = null;
        PackageManager pm = null;
        try {
            pm = context.getPackageManager();
            applicationInfo = pm.getApplicationInfo(applicationPkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return (String) pm.getApplicationLabel(applicationInfo);
    }

    public int getCount() {
        return showList.size();
    }

    /**
     * Returns null and ids are all 0; callers reach row data through getShowList with the click
     * position instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public List<PostionValue> getShowList() {
        return showList;
    }

    /**
     * Inflates item_interface_test only when no recycled view is offered, caching the TextView in
     * a holder tag so recycled rows skip findViewById, then sets the row text from showList at
     * position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        InterfaceTestHolder holder;

        if (null == convertView) {
            holder = new InterfaceTestHolder();
            convertView = inflater.inflate(R.layout.item_interface_test, null);
            holder.tv_interface_test = (TextView) convertView.findViewById(R.id.tv_interface_test);
            holder.tv_interface_test.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            convertView.setTag(holder);
        } else {
            holder = (InterfaceTestHolder) convertView.getTag();
        }
        holder.tv_interface_test.setText(
                showList.get(position).showStr);
        return convertView;
    }

    /**
     * Replaces the backing list before notifying, so getCount, getView and getShowList all read
     * the new list afterwards; passing the full list brings back every row.
     */
    public void notifyDataSetChanged(List<PostionValue> showList) {
        this.showList = showList;
        super.notifyDataSetChanged();
    }

    class InterfaceTestHolder {
        TextView tv_interface_test;
    }
}
