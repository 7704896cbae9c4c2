/*
 * Binds cloud-shelf reading records to rows and opens a record's book when its row is tapped.
 * updateList fills dataList, and getView inflates or reuses a row and sets its texts and cover. On
 * first bind the adapter makes itself the list's click listener if none is set; onItemClick then
 * starts a BookBatchRequest for the record's book id.
 */
package app.shelf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormedex.bean.CloudShelfReadingRecordBookInfoBean;
import com.tormedex.net.BookBatchRequest;
import com.tormedex.utils.DisplayOptionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud shelf's rows: cover, name, author and the chapter text of each record; a tap opens
 * the book's page. The list it is set on takes it as its item-click listener.
 */
public class BookShelfAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final Activity activity;
    /**
     * Public and mutable; a caller that changes it directly must call notifyDataSetChanged, as
     * updateList does.
     */
    public List<CloudShelfReadingRecordBookInfoBean> dataList = new ArrayList<CloudShelfReadingRecordBookInfoBean>();

    public BookShelfAdapter(Activity activity) {
        this.activity = activity;
    }

    /** refresh replaces the rows with the list, else the list is appended (the next page). */
    public void updateList(List<CloudShelfReadingRecordBookInfoBean> list, boolean refresh) {
        // With refresh false the page is appended, so a duplicate record shows twice; an empty
        // list with refresh true empties the shelf.
        if (refresh) {
            dataList.clear();
        }
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public CloudShelfReadingRecordBookInfoBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only fills an empty slot: a listener already on the list keeps it.
        if (parent instanceof AdapterView && ((AdapterView<?>) parent).getOnItemClickListener() == null) {
            ((AdapterView<?>) parent).setOnItemClickListener(this);
        }
        // A recycled row is reused as is; every text and the cover below are set again, so nothing
        // from its old record stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_cloud_shelf, parent, false);
        }
        CloudShelfReadingRecordBookInfoBean book = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_cloud_shelf_bookname)).setText(book.bookName);
        ((TextView) convertView.findViewById(R.id.tv_cloud_shelf_author)).setText(book.author);
        ((TextView) convertView.findViewById(R.id.tv_cloud_shelf_chapter)).setText(book.chapterName);
        ImageLoader.getInstance().displayImage(book.coverWap, (ImageView) convertView.findViewById(R.id.iv_cloud_shelf_cover),
                DisplayOptionUtil.getOptions(R.drawable.aa_shelf_icon_default, false));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through the parent so the list resolves the position itself; an item that is not a
        // record, such as a header's, does nothing.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof CloudShelfReadingRecordBookInfoBean) {
            new BookBatchRequest(activity).executeNew(((CloudShelfReadingRecordBookInfoBean) item).bookId);
        }
    }
}
