/*
 * Lists special-pay books in item_bookstoretop2 rows, reading the public fields of each
 * SpecialBook. It has the same constructor and holder-tag recycling as the special-block adapter.
 * It adds a bounds check before binding. It also records the last cover URL on the image view, so
 * the image is reloaded only when the URL changes.
 */
package app.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.bean.SpecialPayBean;
import com.tormedex.lib.utils.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

public class SpecialPayBookAdapter extends BaseAdapter {
    
    public class PayBookViewHolder {
        public ImageView iconView;
        public TextView  nameView;
        public TextView  authorView;
        public TextView  introView;
    }
    
    private Context   context;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    private List<SpecialPayBean.SpecialBook> books;
    
    public SpecialPayBookAdapter(Context ct, List<SpecialPayBean.SpecialBook> books) {
        context = ct;
        if (books != null) {
            this.books = books;
        } else {
            this.books = new ArrayList<SpecialPayBean.SpecialBook>();
        }
    }
    
    @Override
    public int getCount() {
        return books.size();
    }
    
    @Override
    public Object getItem(int position) {
        return books.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The ID is the position itself.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayBookViewHolder   holder = new PayBookViewHolder();
        if (convertView == null) {
            holder = new PayBookViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_bookstoretop2, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.imageview_book_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.textview_book_name);
            holder.authorView = (TextView) convertView.findViewById(R.id.textview_book_author);
            holder.introView = (TextView) convertView.findViewById(R.id.textview_book_content);
            convertView.setTag(holder);
        } else {
            holder = (PayBookViewHolder) convertView.getTag();
        }
        SpecialPayBean.SpecialBook book = null;
        // A position at or past the size leaves the row showing whatever it last held.
        if (books != null && position < books.size()) {
            book = books.get(position);
        }
        if (book != null) {
            // The icon view's own tag, separate from the row's holder tag, remembers the last
            // requested URL. If a recycled row is rebound to the same cover, the request is
            // skipped; a different URL triggers a load and replaces the tag.
            String iconTag = (String) holder.iconView.getTag();
            if (iconTag == null || !iconTag.equals(book.coverWap)) {
                imageLoader.displayImage(book.coverWap, holder.iconView);
                holder.iconView.setTag(book.coverWap);
            }
            holder.authorView.setText(book.author);
            holder.nameView.setText(book.bookName);
            // The introduction is parsed as HTML through HtmlUtils before display.
            holder.introView.setText(HtmlUtils.fromHtml(book.introduction));
        }
        return convertView;
    }
}
