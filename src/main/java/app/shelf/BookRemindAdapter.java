/*
 * Shows each book's title on a reusable switch row, with the switch position taken from the book's
 * payRemind field, and saves every toggle for that book id through BookDbHelper. Rows come from
 * the list filled by setBooks. getView binds the title and the switch, then attaches a fresh
 * toggle listener, so a recycled row acts on the book it shows now. Toggle writes go to the shared
 * writer thread, which afterwards updates the same BookInfo object held in the list.
 */
package app.shelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tormedex.activity.person.PersonSwitchView;
import com.tormedex.activity.person.ToggleButton;
import com.tormedex.bean.BookInfo;
import com.tormedex.utils.BookDbHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 订阅提醒adaoter
 */

 public class BookRemindAdapter extends BaseAdapter{
    private Context context;
    /**
     * The adapter owns this list: setBooks copies entries into it rather than keeping the caller's
     * list.
     */
    private List<BookInfo> books;
    /** One writer thread, so the switch's writes reach the database in the order they were made. */
    private static final ExecutorService writer = Executors.newSingleThreadExecutor();

    public BookRemindAdapter(Context context) {
        this.context=context;
        books=new ArrayList<>();
    }
    /**
     * With rewrite false the new books are appended; with rewrite true the old ones are cleared
     * first, so setBooks(null, true) leaves an empty list. No redraw is requested here; the rows
     * change once notifyDataSetChanged is called.
     */
    public void setBooks(List<BookInfo> books, boolean rewrite) {
        if (rewrite){
            this.books.clear();
        }
        if (books!=null&&books.size()>0){
            this.books.addAll(books);
        }

    }
    @Override
    public int getCount() {
        return books==null?0:books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonSwitchView psv = null;
        // Only PersonSwitchView rows are ever returned, so the cast of a recycled convertView
        // holds.
        if (convertView == null) {
            psv = new PersonSwitchView(context);
        } else {
            psv = (PersonSwitchView) convertView;
        }
        psv.setIconVisible(View.GONE);
        if (position<books.size()){
            final BookInfo book= books.get(position);
            if (book!=null){
                psv.setTitle(book.bookname);
            // payRemind 1 shows the switch closed and any other value shows it open; the toggle
            // below writes 1 when turned off and 2 when turned on, so the stored value and the
            // switch stay in step.
            if(book.payRemind==1){
                psv.closedSwitch();
            }else{
                psv.openSwitch();
            }
            psv.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                @Override
                public void onToggle(boolean on) {
                    if (!on) {
                        // Database write runs on the writer thread; the in-memory book is updated
                        // only after the write returns, so a quick redraw may still show the old
                        // state.
                        writer.execute(new Runnable() {
                            @Override
                            public void run() {
                                BookInfo bookInfo=new BookInfo();
                                bookInfo.bookid=book.bookid;
                                bookInfo.confirmStatus=1;
                                bookInfo.payRemind=1;
                                BookDbHelper.updateBook(context, bookInfo);
                                book.confirmStatus=1;
                                book.payRemind=1;
                            }
                        });
                    } else {
                        writer.execute(new Runnable() {
                            @Override
                            public void run() {
                                BookInfo bookInfo=new BookInfo();
                                bookInfo.bookid=book.bookid;
                                bookInfo.confirmStatus=2;
                                bookInfo.payRemind=2;
                                BookDbHelper.updateBook(context, bookInfo);
                                book.confirmStatus=2;
                                book.payRemind=2;
                            }
                        });
                    }
                }
            });
            }
        }
        return psv;
    }
}
