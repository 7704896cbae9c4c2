/*
 * Shows a book's details fetched in the background, and turns taps into background tasks that
 * store the book and its chapters locally before opening the reader. DetailTask feeds show, which
 * sets page. Later chapter taps, storedBook and the Read and Add tasks all read page. ReadTask and
 * AddTask both go through storedBook, so the book's row exists in the local database before the
 * chapter list is fetched and saved against it. The chapter loader service is bound in onCreate
 * and unbound in onDestroy, and open shows a toast while it is not yet connected.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.mfxsydb.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.iss.view.common.ToastUtils;
import com.tormedex.AbsLoadActivity;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.event.EventBusUtils;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.AbsNetAsyncTask;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.service.ChapterService;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.DisplayOptionUtil;

import java.util.ArrayList;
import java.util.List;

import app.shelf.BookDetailChapterAdapter;
import app.shelf.BookDetailCommentAdapter;

/**
 * A book's page, opened with the extra "bookId": the book from the server (157) with its first
 * chapters and comments. Read opens the reader at the book's current or first chapter (a tapped
 * chapter: that one), through the chapter service; add puts the book on the shelf.
 */
public class BookDetailActivity extends AbsLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** Comments shown before their "look more" row is tapped. */
    private static final int COMMENTS_SHOWN = 3;
    /**
     * Request code for the full chapter list; onActivityResult acts only on this code together
     * with RESULT_OK.
     */
    private static final int REQUEST_CHAPTER = 1;

    /** The bound chapter loader; null until the binding connects. */
    public PerpareDataService mService;
    /**
     * Keeps mService in step with the binding: set on connect and cleared on disconnect, which is
     * why open checks it for null before asking for a download.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((PerpareDataService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * The book's id as text, or null when the extra is missing; it keys every database lookup and
     * both kinds of network request here.
     */
    private String bookId;
    /**
     * The server's book body, set only by show on a good answer and null before that; chapter
     * taps, storedBook and the chapter-list launch dereference it.
     */
    private BookInfoResBeanInfo.BookInfoBean page;
    private TextView titleView;
    private ImageView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView statusView;
    private TextView introView;
    private Button readButton;
    private Button addButton;
    private ListView chapterList;
    private ListView commentList;
    private BookDetailChapterAdapter chapterAdapter;
    private BookDetailCommentAdapter commentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound here and unbound in onDestroy; BIND_AUTO_CREATE creates the service if needed, and
        // until onServiceConnected runs mService stays null.
        bindService(new Intent(this, PerpareDataService.class), connection, Context.BIND_AUTO_CREATE);
        setContentView(R.layout.ac_book_detail);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        coverView = (ImageView) findViewById(R.id.iv_book_detail_cover);
        nameView = (TextView) findViewById(R.id.tv_book_detail_name);
        authorView = (TextView) findViewById(R.id.tv_book_detail_author);
        statusView = (TextView) findViewById(R.id.tv_book_detail_status);
        introView = (TextView) findViewById(R.id.tv_book_detail_intro);
        readButton = (Button) findViewById(R.id.btn_book_detail_read);
        addButton = (Button) findViewById(R.id.btn_book_detail_add);
        chapterList = (ListView) findViewById(R.id.lv_book_detail_chapters);
        commentList = (ListView) findViewById(R.id.lv_book_detail_comments);
        // The adapters start empty and are filled by show once the detail answer arrives.
        chapterAdapter = new BookDetailChapterAdapter(this);
        commentAdapter = new BookDetailCommentAdapter(this);
        chapterList.setAdapter(chapterAdapter);
        commentList.setAdapter(commentAdapter);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.book_detail_title);
        // The id comes as a string (AkBookStore, BookBatchRequest); a number is taken as well.
        Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("bookId");
        bookId = id == null ? null : id.toString();
        // The task hands its result to show on the main thread unless the activity is finishing.
        new DetailTask(this).executeNew(bookId);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.tv_title_back).setOnClickListener(this);
        readButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        chapterList.setOnItemClickListener(this);
        commentList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null id makes ReadTask fall back to the book's current chapter, then to
        // findBookCatelog.
        if (v == readButton) {
            new ReadTask(this).executeNew((String) null);
        } else if (v == addButton) {
            new AddTask(this).executeNew();
        } else {
            // The only other view given this listener is the title's back view.
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == chapterList) {
            // The adapter's rows are the preview chapters from show plus, when the book has
            // chapters, a trailing load-more row.
            BookInfoResBeanInfo.ChapterInfo chapter = (BookInfoResBeanInfo.ChapterInfo) chapterAdapter.getItem(position);
            // The load-more row opens the full list for a result; the chosen chapter comes back
            // through onActivityResult.
            if (chapter.isLoadMore()) {
                startActivityForResult(new Intent(this, BookDetailChapterActivity.class).putExtra("bookId", bookId)
                        .putExtra("bookName", page.getBookDetailInfoResBean().getBookName()), REQUEST_CHAPTER);
            } else {
                new ReadTask(this).executeNew(chapter.getChapterId());
            }
        } else if (((BookInfoResBeanInfo.CommentInfoBean) commentAdapter.getItem(position)).isLoadMore()) {
            commentAdapter.updateComments(page.getCommentList(), true);
            fitHeight(commentList);
        }
    }

    /**
     * The full chapter list hands back the chapter tapped there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closing the list with back gives RESULT_CANCELED and null data, and both are ignored.
        if (requestCode == REQUEST_CHAPTER && resultCode == RESULT_OK && data != null) {
            new ReadTask(this).executeNew(data.getStringExtra("chapterId"));
        }
    }

    private void show(BookInfoResBeanInfo info) {
        // A null result (the task's failure), a status other than "0", or a missing detail body
        // leaves the page as it was with a failure toast; page keeps its earlier value.
        if (info == null || !"0".equals(info.getPublicBean().getStatus())
                || info.getBookInfoBean().getBookDetailInfoResBean() == null) {
            ToastUtils.showToast(this, R.string.request_data_failed, Toast.LENGTH_SHORT);
            return;
        }
        page = info.getBookInfoBean();
        BookInfoResBeanInfo.BookDetailInfoResBean book = page.getBookDetailInfoResBean();
        titleView.setText(book.getBookName());
        nameView.setText(book.getBookName());
        authorView.setText(book.getAuthor());
        statusView.setText(book.getStatus());
        introView.setText(book.getIntroduction());
        ImageLoader.getInstance().displayImage(book.getCoverUrl(), coverView,
                DisplayOptionUtil.getOptions(R.drawable.aa_shelf_icon_default, true));

        // Copied so the load-more row is added to this list, not to the server's own list.
        List<BookInfoResBeanInfo.ChapterInfo> chapters = new ArrayList<BookInfoResBeanInfo.ChapterInfo>(page.getChapterInfoList());
        // The load-more row is added only for a positive chapter count; a count of 0 leaves just
        // the preview chapters.
        if (page.getChapterCount() > 0) {
            chapters.add(BookInfoResBeanInfo.ChapterInfo.loadMoreRow());
        }
        chapterAdapter.updateChapters(chapters, true);
        List<BookInfoResBeanInfo.CommentInfoBean> comments = page.getCommentList();
        // Example: 5 comments show as the first 3 plus a load-more row, while 3 or fewer show as
        // they are with no extra row.
        if (comments.size() > COMMENTS_SHOWN) {
            // subList is copied so adding the row leaves page's own list untouched; onItemClick
            // later shows that full list.
            comments = new ArrayList<BookInfoResBeanInfo.CommentInfoBean>(comments.subList(0, COMMENTS_SHOWN));
            comments.add(BookInfoResBeanInfo.CommentInfoBean.loadMoreRow());
        }
        commentAdapter.updateComments(comments, true);
        // Heights are fitted after the adapters hold their rows, since fitHeight measures every
        // row the adapter gives.
        fitHeight(chapterList);
        fitHeight(commentList);

        readButton.setEnabled(true);
        // The shelf flag comes from the local database: a stored row with isShelf 1 turns Add into
        // a disabled button, while a book stored by Read alone (isShelf 0) can still be added.
        BookInfo stored = BookDbHelper.queryBook(this, bookId);
        showOnShelf(stored != null && stored.isShelf == 1);
    }

    private void showOnShelf(boolean onShelf) {
        addButton.setText(onShelf ? R.string.book_detail_on_shelf : R.string.book_detail_add_shelf);
        addButton.setEnabled(!onShelf);
    }

    /**
     * Lets a list inside the page's scroll view show all its rows.
     */
    private static void fitHeight(ListView list) {
        // Each row is measured at the screen's full width, not at the list's own width.
        int width = View.MeasureSpec.makeMeasureSpec(list.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ViewGroup.LayoutParams params = row.getLayoutParams();
            // A row with a fixed positive height is measured at that height; wrap or match-parent
            // rows are measured unbounded, to their content.
            row.measure(width, params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // A divider is counted after every row, the last one included; for example, three rows
            // of 100 px with 2 px dividers give 306.
            height += row.getMeasuredHeight() + list.getDividerHeight();
        }
        // Setting the height directly relies on the list already having layout params, as a list
        // inflated from a layout does.
        list.getLayoutParams().height = height;
        list.requestLayout();
    }

    /**
     * The book as stored; stored first, off the shelf and at its first chapter, if it is not.
     */
    private BookInfo storedBook() {
        // Runs on a task's background thread, as do the database writes below.
        BookInfo book = BookDbHelper.queryBook(this, bookId);
        if (book == null) {
            // This branch reads page, so it works only after show has succeeded.
            BookInfoResBeanInfo.BookDetailInfoResBean detail = page.getBookDetailInfoResBean();
            book = new BookInfo();
            book.bookid = bookId;
            book.bookname = detail.getBookName();
            book.author = detail.getAuthor();
            book.coverurl = detail.getCoverUrl();
            book.marketStatus = detail.getMarketStatus();
            book.marketId = detail.getMarketId();
            // With no preview chapters currentCatelogId stays unset, and ReadTask then fetches the
            // list and falls back to findBookCatelog.
            if (!page.getChapterInfoList().isEmpty()) {
                book.currentCatelogId = page.getChapterInfoList().get(0).getChapterId();
            }
            // isdefautbook 1 matches what DetailTask sends for a book it has not stored, so later
            // detail requests go out the same way.
            book.isdefautbook = 1;
            book.isUpdate = 1;
            book.isShelf = 0;
            BookDbHelper.addBook(this, book);
        }
        return book;
    }

    /**
     * Fetches the book's chapter list (110) and stores it.
     */
    private void saveChapters(BookInfo book) throws Exception {
        // The book's market id and current chapter go with the request, and the other parameters
        // are sent empty; exceptions reach the caller, where ReadTask returns null and AddTask
        // logs and continues.
        BookInfoResBeanInfo.ChapterInfoResBeanInfo chapters = GiftTaskApi.getInstance(this)
                .loadChapters(book, book.marketId, "", "", book.currentCatelogId, "");
        // A status other than "0" stores nothing and is not reported; the caller then finds no
        // chapter.
        if ("0".equals(chapters.getPublicBean().getStatus())) {
            ChapterService.saveChapters(this, chapters.getChapterInfoList(), bookId, null);
        }
    }

    private void intoReader(CatelogInfo catelog) {
        // The reader starts at the position stored with the chapter.
        ReaderUtils.openBook(this, catelog, catelog.currentPos);
    }

    /**
     * Opens the chapter in the reader, its text downloaded first when it is not on disk.
     */
    private void open(BookInfo book, final CatelogInfo catelog) {
        // A null chapter means ReadTask failed or nothing was stored for the book.
        if (catelog == null) {
            ToastUtils.showToast(this, R.string.preload_loading_fail, Toast.LENGTH_SHORT);
        } else if (catelog.isAvailable()) {
            intoReader(catelog);
        } else if (mService == null) {
            ToastUtils.showToast(this, R.string.preload_loading, Toast.LENGTH_SHORT);
        } else {
            // On finish, and on a local failure, openIfAvailable re-reads the row, so the decision
            // rests on what the download stored rather than on this older object.
            mService.loadData(book, catelog, null, new PerpareDataService.LoadCallback(2, this) {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    openIfAvailable(catelog);
                }

                @Override
                public void onLoadFail(String msg, boolean isLocal) {
                    if (isLocal) {
                        openIfAvailable(catelog);
                    } else {
                        // A failure that is not local is passed to dialogOrToast with the
                        // service's message.
                        ReaderUtils.dialogOrToast(BookDetailActivity.this, msg);
                    }
                }
            });
        }
    }

    private void openIfAvailable(CatelogInfo catelog) {
        CatelogInfo info = BookDbHelper.findCatelog(this, catelog.bookid, catelog.catelogid);
        if (info != null && info.isAvailable()) {
            intoReader(info);
        } else {
            ToastUtils.showToast(this, R.string.preload_load_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onDestroy() {
        // Unbound before super so the connection is released while the activity still exists.
        unbindService(connection);
        super.onDestroy();
    }

    private class DetailTask extends AbsNetAsyncTask<String, Void, BookInfoResBeanInfo> {

        DetailTask(Activity activity) {
            super(activity, true, true);
        }

        @Override
        protected BookInfoResBeanInfo doInBackground(String... ids) {
            try {
                // Runs off the main thread; a book that is not stored is requested with 1, and a
                // stored one with its own isdefautbook.
                BookInfo stored = BookDbHelper.queryBook(activity, ids[0]);
                return GiftTaskApi.getInstance(activity).getBookInfo(ids[0], "", stored == null ? 1 : stored.isdefautbook);
            } catch (Exception e) {
                // Any failure becomes null, which show reports with a toast.
                alog.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(BookInfoResBeanInfo info) {
            super.onPostExecute(info);
            // A finishing activity gets no view updates from a late answer.
            if (!isFinishing()) {
                show(info);
            }
        }
    }

    /**
     * Finds the chapter to open (the given id, else the book's current chapter, else its first),
     * fetching the chapter list when that chapter is not stored yet.
     */
    private class ReadTask extends AbsNetAsyncTask<String, Void, CatelogInfo> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns; it stays null if storedBook threw, and open then sees a null
         * chapter as well.
         */
        private BookInfo book;

        ReadTask(Activity activity) {
            super(activity, true, false);
        }

        @Override
        protected CatelogInfo doInBackground(String... ids) {
            try {
                book = storedBook();
                // A tapped or returned id wins; otherwise the stored current chapter is used.
                String id = ids[0] != null ? ids[0] : book.currentCatelogId;
                // The list is fetched only when there is no id or that chapter is not stored yet,
                // for example on a first Read of a new book.
                if (id == null || BookDbHelper.findCatelog(activity, bookId, id) == null) {
                    saveChapters(book);
                }
                CatelogInfo catelog = id == null ? null : BookDbHelper.findCatelog(activity, bookId, id);
                // If the wanted chapter is still missing after the fetch, the result of
                // findBookCatelog for the book is used instead.
                return catelog != null ? catelog : BookDbHelper.findBookCatelog(activity, bookId);
            } catch (Exception e) {
                alog.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(CatelogInfo catelog) {
            super.onPostExecute(catelog);
            if (!isFinishing()) {
                open(book, catelog);
            }
        }
    }

    /**
     * Puts the book on the shelf as the first start puts the default books there (with its chapter
     * list), and has the shelf reload.
     */
    private class AddTask extends AbsNetAsyncTask<Void, Void, Void> {

        AddTask(Activity activity) {
            super(activity, true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The shelf flag is stored before the chapters are fetched, so a failed chapter fetch
            // still leaves the book on the shelf.
            BookInfo book = storedBook();
            book.isShelf = 1;
            BookDbHelper.addBook(activity, book);
            try {
                saveChapters(book);
            } catch (Exception e) {
                alog.logException(e);
            }
            // Sent even when the chapter fetch failed.
            EventBusUtils.getInstance().sendMessage(10002, "MainShelfFragment", null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The button flips to the on-shelf state without reading the database again.
            showOnShelf(true);
        }
    }
}
