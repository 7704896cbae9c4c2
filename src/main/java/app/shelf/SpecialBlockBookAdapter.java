/*
 * Lists the books of a special block in a plain list, one item_bookstoretop2 row each, showing
 * cover, name, author and introduction. The constructor keeps the given list itself, or an empty
 * one for null, so later changes the caller makes to that list show after notifyDataSetChanged.
 * Views are recycled through a holder stored as the row's tag.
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
import com.tormedex.bean.BookInfoBySpecialBlock;
import com.tormedex.lib.utils.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

public class SpecialBlockBookAdapter extends BaseAdapter {
    
    public class BlockBookViewHolder {
        public ImageView iconView;
        public TextView  nameView;
        public TextView  authorView;
        public TextView  introView;
    }
    
    private Context   context;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    private List<BookInfoBySpecialBlock> books;
    
    public SpecialBlockBookAdapter(Context ct, List<BookInfoBySpecialBlock> books) {
        context = ct;
        if (books != null) {
            this.books = books;
        } else {
            this.books = new ArrayList<BookInfoBySpecialBlock>();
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
        BlockBookViewHolder   holder = null;
        // The inflater is fetched on every call, although it is used only when no recycled view
        // exists.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The position must be within the list, or get throws.
        BookInfoBySpecialBlock book = books.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bookstoretop2, null);
            holder = new BlockBookViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.imageview_book_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.textview_book_name);
            holder.authorView = (TextView) convertView.findViewById(R.id.textview_book_author);
            holder.introView = (TextView) convertView.findViewById(R.id.textview_book_content);
            convertView.setTag(holder);
        } else {
            holder = (BlockBookViewHolder) convertView.getTag();
        }
        // The cover is requested from the shared image loader on every bind, including rebinds of
        // the same book.
        imageLoader.displayImage(book.getCoverWap(), holder.iconView);
        holder.authorView.setText(book.getAuthor());
        holder.nameView.setText(book.getBookName());
        // The introduction is parsed as HTML through HtmlUtils before display.
        holder.introView.setText(HtmlUtils.fromHtml(book.getIntroduction()));
        return convertView;
    }
}
