/*
 * Shows book search results in a RecyclerView, each row with cover, name, author, introduction and
 * a status label. setBooks fills the adapter's own list and redraws. onBindViewHolder stamps each
 * book with its 1-based rank, binds it through bindHolder and stores it in the row's tag. A click
 * logs an event and notifies the optional OnItemClickListener. For a book with an id, it also
 * reports the click with the rank to the SearchPresenter and starts a BookBatchRequest for that
 * id.
 */
package app.shelf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.presenter.SearchPresenter;

import com.dz.mfxsydb.R;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;
import com.tormedex.lib.utils.HtmlUtils;
import com.tormedex.net.BookBatchRequest;
import com.tormedex.utils.BehaviorLogUtils;
import com.tormedex.utils.DisplayOptionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书库搜索结果页面adapter
 */

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "BookstoreSearchAdapter";

    private Activity activity;
    private List<BookstoreSearchResultBeanInfo.SearchBookBean> books;
    /**
     * Optional; when it is null, a click skips only the click report.
     */
    private SearchPresenter statListener;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    public OnItemClickListener itemClickListener;

    public SearchResultAdapter(Activity activity) {
        this.activity = activity;
        this.books = new ArrayList<>();
    }

    /**
     * A new listener is set on every bind so a recycled row opens the book it currently shows.
     * It also logs the click and calls the registered item click listener, as the listener set in
     * onCreateViewHolder does; books with no id are not opened.
     */
    private void bindClickListener(final BookstoreSearchResultBeanInfo.SearchBookBean book, SearchBookViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorLogUtils.logEvent(activity, "seach_page_result", null, 1L);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, book);
                }
                if (book != null && !TextUtils.isEmpty(book.getBookId())) {
                    if (statListener != null) {
                        statListener.reportBookClick(book.getBookId(), book.index);
                    }

                    BookBatchRequest bookBatchRequest = new BookBatchRequest(activity, "from_search");
                    bookBatchRequest.executeNew(new String[]{book.getBookId()});
                }
            }
        });
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Restores the status label to visible, transparent and empty, because bindHolder may hide it
     * or give it a background; without this a recycled row would carry the previous book's label.
     */
    public void clearHolder(SearchBookViewHolder viewHolder) {
        viewHolder.nameView.setText("");
        viewHolder.authorView.setText("");
        viewHolder.introView.setText("");

        viewHolder.statusView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        viewHolder.statusView.setText("");
        viewHolder.statusView.setVisibility(View.VISIBLE);
    }

    public void setStatListener(SearchPresenter statListener) {
        this.statListener = statListener;
    }

    /**
     * The itemView argument is not read; the row view is reached through the holder. A null book
     * leaves the row cleared but still gets a click listener.
     */
    public void bindHolder(final BookstoreSearchResultBeanInfo.SearchBookBean book, SearchBookViewHolder viewHolder, View itemView) {
        clearHolder(viewHolder);
        bindClickListener(book, viewHolder);
        if (book != null) {
            String imageWapUrl = book.getCoverWap();

            imageLoader.displayImage(imageWapUrl, viewHolder.coverView, DisplayOptionUtil.getDisplayOptions(true));

            // Concatenation with an empty string turns a null name or author into the text null
            // instead of throwing.
            viewHolder.nameView.setText("" + book.getBookName());
            viewHolder.authorView.setText("" + book.getAuthor());
            viewHolder.introView.setText(HtmlUtils.fromHtml(book.getIntroduction()));

            // Status "1", "2" and "4" each get their own background and label. Any other non-empty
            // status hides the label, and an empty or null status leaves it visible but blank.
            if (!TextUtils.isEmpty(book.getStatus())) {
                if ("1".equals(book.getStatus())) {
                    viewHolder.statusView.setBackgroundResource(R.drawable.bg_search_list_all);
                    viewHolder.statusView.setText("完本");
                } else if ("2".equals(book.getStatus())) {
                    viewHolder.statusView.setBackgroundResource(R.drawable.bg_searchlist_coniction);
                    viewHolder.statusView.setText("连载");
                } else if ("4".equals(book.getStatus())) {
                    viewHolder.statusView.setBackgroundResource(R.drawable.bg_shelf_bookitem_bookfreeflag);
                    viewHolder.statusView.setText("限免");
                } else {
                    viewHolder.statusView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Appends to the adapter's own list, after clearing it when rewrite is true. The redraw runs
     * either way, so setBooks(null, true) clears the screen.
     */
    public void setBooks(List<BookstoreSearchResultBeanInfo.SearchBookBean> books, boolean rewrite) {
        if (rewrite) {
            this.books.clear();
        }

        if (books != null && books.size() > 0) {

            for (int i = 0; i < books.size(); i++) {
                this.books.add(books.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookstoreSearchResultBeanInfo.SearchBookBean book = books.get(position);
        // Example: the third row, position 2, gets index 3, which is later sent with the click
        // report. The index is rewritten on every bind, so it follows the row's current position.
        book.index = position + 1;//计算位置信息
        bindHolder(book, (SearchBookViewHolder) holder, holder.itemView);
        holder.itemView.setTag(book);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_search_book2, parent, false);
        // This listener reads the book from the tag set in onBindViewHolder; bindHolder replaces
        // it with the listener from bindClickListener at the first bind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorLogUtils.logEvent(activity, "seach_page_result", null, 1L);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, (BookstoreSearchResultBeanInfo.SearchBookBean) v.getTag());
                }
            }
        });
        return new SearchBookViewHolder(view);
    }

    public class SearchBookViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public TextView nameView;
        public TextView authorView;
        public TextView introView;
        public TextView statusView;

        public SearchBookViewHolder(View itemView) {
            super(itemView);

            this.coverView = (ImageView) itemView.findViewById(R.id.imageview_book_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.textview_book_name);
            this.authorView = (TextView) itemView.findViewById(R.id.textview_book_author);
            this.introView = (TextView) itemView.findViewById(R.id.textview_book_content);
            this.statusView = (TextView) itemView.findViewById(R.id.button_show_book_status);
        }
    }

    /**
     * Called on the main thread for each row tap, before any id check, with the row view and the
     * book bound to it.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, BookstoreSearchResultBeanInfo.SearchBookBean searchBookBean);
    }
}
