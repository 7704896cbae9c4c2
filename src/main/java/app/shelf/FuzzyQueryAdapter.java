/*
 * Lists search suggestions as one text row each, showing every entry's key. setItems copies
 * entries into the adapter's own list and redraws. getView inflates or reuses a row whose
 * FuzzyQueryViewHolder is kept in the view's tag, then bindHolder clears the row's text and sets
 * it.
 */
package app.shelf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.bean.AutoSearchLenovoBeanInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 模糊查询 adapter
 */

public class FuzzyQueryAdapter extends BaseAdapter {
    private static final String TAG = "BookstoreFuzzyQueryAdapter";
    private Activity activity;
    private List<AutoSearchLenovoBeanInfo.AutoSearchLenovoBean> items;

    public FuzzyQueryAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    public void clearHolder(FuzzyQueryViewHolder fuzzyQueryViewHolder) {
        fuzzyQueryViewHolder.nameView.setText("");

    }

    public void bindHolder(AutoSearchLenovoBeanInfo.AutoSearchLenovoBean item, FuzzyQueryViewHolder fuzzyQueryViewHolder) {
        clearHolder(fuzzyQueryViewHolder);
        if (item != null) {

            // String concatenation turns any key into text, so a null key is shown as the word
            // null rather than throwing.
            fuzzyQueryViewHolder.nameView.setText("" + item.getLenovoKey());
        }
    }

    /**
     * Rewrite true clears first, then the entries of any non-null list are appended in order.
     * notifyDataSetChanged runs in every case, so setItems(null, true) leaves no rows.
     */
    public void setItems(List<AutoSearchLenovoBeanInfo.AutoSearchLenovoBean> items, boolean rewrite) {
        if (rewrite) {
            this.items.clear();
        }

        if (items != null) {
            if (this.items != null) {
                if (items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        this.items.add(items.get(i));
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it changes when entries are inserted or removed before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FuzzyQueryViewHolder fuzzyQueryViewHolder = null;
        View rootView = null;
        if (convertView == null) {
            rootView = View.inflate(this.activity, R.layout.item_search_fuzzy_query, null);
            fuzzyQueryViewHolder = new FuzzyQueryViewHolder(rootView);
            rootView.setTag(fuzzyQueryViewHolder);

        } else {
            rootView = convertView;
            fuzzyQueryViewHolder = (FuzzyQueryViewHolder) rootView.getTag();
        }
        // position is below getCount because both read the same list; a null entry gets only the
        // cleared text.
        bindHolder(items.get(position), fuzzyQueryViewHolder);
        return rootView;
    }

    private class FuzzyQueryViewHolder {

        public TextView nameView;

        public FuzzyQueryViewHolder(View itemView) {
            super();
            this.nameView = (TextView) itemView.findViewById(R.id.textView_fuzzy_query_name);
        }
    }
}
