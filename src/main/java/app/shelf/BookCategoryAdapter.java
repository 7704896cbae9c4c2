/*
 * Feeds a RecyclerView of books, showing each one's cover, name, author and introduction. setBooks
 * and appendBooks fill the shared books list, and setBooks also keeps a copy of the previous list
 * in newBooks. After setCompareEnabled(true), bindHolderAt pairs each position with the old book
 * at that position, so bindBookItem can skip reloading an unchanged cover. Each bound row's view
 * carries its book as a tag, and the click listener hands that book to the registered
 * OnItemClickListener.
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

import com.dz.mfxsydb.R;
import com.tormedex.bean.BookListByTypeResBeanInfo;
import com.tormedex.lib.utils.HtmlUtils;
import com.tormedex.utils.DisplayOptionUtil;

import java.util.LinkedList;
import java.util.List;

/***
 * 书籍列表recycleAdapter
 */

public class BookCategoryAdapter extends RecyclerView.Adapter {
    private static final String TAG = "BookStoreCategoryDirecRecycleViewAdapter";

    private Activity activity;
    private LinkedList<BookListByTypeResBeanInfo.BookListByTypeResBean> books;

    /**
     * Off by default; only while this is true does bindHolderAt look at newBooks.
     */
    private boolean compareEnabled = false;
    /**
     * Holds the books as they were before the last setBooks call, read by position. appendBooks
     * leaves it unchanged.
     */
    private List<BookListByTypeResBeanInfo.BookListByTypeResBean> newBooks;

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public BookCategoryAdapter(Activity activity) {
        this.activity = activity;
        books = new LinkedList<BookListByTypeResBeanInfo.BookListByTypeResBean>();
        newBooks = new LinkedList<BookListByTypeResBeanInfo.BookListByTypeResBean>();
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;//封面
        TextView nameView;//书籍名称
        TextView authorView;//作者
        TextView introView;//内容简介

        public BookViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.imageview_book_icon);
            nameView = (TextView) view.findViewById(R.id.textview_book_name);
            authorView = (TextView) view.findViewById(R.id.textview_book_author);
            introView = (TextView) view.findViewById(R.id.textview_book_content);
        }
    }


    public BookViewHolder createBookHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_bookstoretop2, parent, false);

        // The listener field is read when the click happens, so a listener set after the holders
        // exist still gets clicks.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, (BookListByTypeResBeanInfo.BookListByTypeResBean) view.getTag());
                }
            }
        });

        return new BookViewHolder(v);
    }


    public interface OnItemClickListener {
        void onItemClick(View view, BookListByTypeResBeanInfo.BookListByTypeResBean bookListByTypeResBean);
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Clears the text fields only; the cover view keeps its image until bindBookItem loads
     * another.
     */
    public void resetHolder(BookViewHolder holder) {
        holder.nameView.setText("");
        holder.authorView.setText("");
        holder.introView.setText("");
    }


    public void bindHolderAt(BookViewHolder holder, int position) {
        BookListByTypeResBeanInfo.BookListByTypeResBean book = books.get(position);
        BookListByTypeResBeanInfo.BookListByTypeResBean compareBook = null;
        // An old book is paired only if the old list reaches this position. With 3 old books,
        // position 2 gets newBooks.get(2), while position 4 gets null, which makes bindBookItem
        // load the cover.
        if (compareEnabled && newBooks != null && newBooks.size() > 0) {
            if (newBooks.size() - 1 >= position) {
                compareBook = newBooks.get(position);
            }
            bindBookItem(book, compareEnabled, compareBook, holder);
        } else {
            bindBookItem(book, false, null, holder);
        }
        // Stored after binding so that the click listener made in createBookHolder can pass this
        // book on.
        holder.itemView.setTag(book);
    }


    /**
     * 填充book数据到ui上
     */
    public void bindBookItem(BookListByTypeResBeanInfo.BookListByTypeResBean bookResBean,
                             boolean compare,
                             BookListByTypeResBeanInfo.BookListByTypeResBean compareBookResBean,
                             BookViewHolder holder) {
        resetHolder(holder);
        if (bookResBean != null) {
            // 首先判断是否封面相同
            if (compare && compareBookResBean != null &&
                    !TextUtils.isEmpty(compareBookResBean.getCoverWap()) &&
                    !TextUtils.isEmpty(bookResBean.getCoverWap())) {
                // Equal cover URLs skip displayImage, leaving the image already in the view.
                if (!compareBookResBean.getCoverWap().equals(bookResBean.getCoverWap())) {
                    imageLoader.displayImage(bookResBean.getCoverWap(), holder.coverView, DisplayOptionUtil.getOptions(true));
                }
            } else {
                imageLoader.displayImage(bookResBean.getCoverWap(), holder.coverView, DisplayOptionUtil.getOptions(true));
            }

            holder.nameView.setText(bookResBean.getBookName());
            // Concatenating with an empty string turns whatever getAuthor returns into a String
            // for setText.
            holder.authorView.setText("" + bookResBean.getAuthor());
            holder.introView.setText(HtmlUtils.format(bookResBean.getIntroduction()));
        }
    }


    /**
     * 刷新页面
     */
    public void setBooks(List<BookListByTypeResBeanInfo.BookListByTypeResBean> list, boolean isClean) {
        // The books shown before this call are kept as the compare list, so a position whose
        // cover is unchanged after the refresh is not loaded again.
        newBooks = new LinkedList<BookListByTypeResBeanInfo.BookListByTypeResBean>(books);
        // The snapshot above must be taken before this clear; otherwise, with isClean, it would
        // always be empty and no cover would match.
        if (isClean) {
            books.clear();

        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                books.add(list.get(i));
            }
        }
        notifyDataSetChanged();
    }


    public void setCompareEnabled(boolean enabled) {
        this.compareEnabled = enabled;
    }

    /**
     * 刷新页面
     */
    public void appendBooks(List<BookListByTypeResBeanInfo.BookListByTypeResBean> list, boolean isClean) {
        // Unlike setBooks, no snapshot is taken here, so compare mode keeps matching against the
        // list from the last setBooks call.
        if (isClean) {
            books.clear();

        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                books.add(list.get(i));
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
        bindHolderAt((BookViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookHolder(parent, viewType);
    }

}
