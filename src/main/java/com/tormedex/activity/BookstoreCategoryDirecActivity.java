/*
 * Pages through a category's books: loadNextPage starts a PageTask for pageIndex + 1, and a good
 * result appends to the adapter and moves pageIndex and hasMore forward. The loading flag keeps
 * page requests one at a time, since the scroll listener can fire many times while the list rests
 * at its end. A failed page leaves pageIndex where it was, so the next scroll to the end asks for
 * the same page again.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.mfxsydb.R;
import com.iss.view.common.ToastUtils;
import com.tormedex.AbsLoadActivity;
import com.tormedex.bean.BookListByTypeResBeanInfo;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.AbsNetAsyncTask;
import com.tormedex.net.BookBatchRequest;
import com.tormedex.net.GiftTaskApi;

import app.shelf.BookCategoryAdapter;

/**
 * A category's books (107), opened with the extras "bookTypeId", "title" and "listType", a page
 * at a time: the next page loads when the list's end shows. A tapped book opens its page.
 */
public class BookstoreCategoryDirecActivity extends AbsLoadActivity {

    /**
     * Sent as the page size with every page request.
     */
    private static final int PAGE_SIZE = 3;

    private RecyclerView bookList;
    private BookCategoryAdapter adapter;
    private String bookTypeId;
    private String listType;
    /** The last page loaded; 0 before the first. */
    private int pageIndex;
    /**
     * Taken from each good answer; once it is false, loadNextPage does nothing more.
     */
    private boolean hasMore = true;
    /**
     * True from the start of a request until onPostExecute or onCancelled.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bookstore_category);
    }

    @Override
    protected void initView() {
        bookList = (RecyclerView) findViewById(R.id.rv_category_books);
        adapter = new BookCategoryAdapter(this);
        bookList.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        bookTypeId = getIntent().getStringExtra("bookTypeId");
        listType = getIntent().getStringExtra("listType");
        loadNextPage();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.tv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setOnItemClickListener(new BookCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BookListByTypeResBeanInfo.BookListByTypeResBean book) {
                new BookBatchRequest(BookstoreCategoryDirecActivity.this).executeNew(book.getBookId());
            }
        });
        bookList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the last row is fully shown; an empty
                // adapter is skipped because the first page comes from initData.
                if (adapter.getItemCount() > 0 && !recyclerView.canScrollVertically(1)) {
                    loadNextPage();
                }
            }
        });
    }

    private void loadNextPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // Pages start at 1: the first call asks for page 1.
        new PageTask(this).executeNew(pageIndex + 1);
    }

    private class PageTask extends AbsNetAsyncTask<Integer, Void, BookListByTypeResBeanInfo> {

        private int page;

        PageTask(Activity activity) {
            super(activity, true, true);
        }

        @Override
        protected BookListByTypeResBeanInfo doInBackground(Integer... pages) {
            // Kept on the task so onPostExecute knows which page arrived.
            page = pages[0];
            try {
                return GiftTaskApi.getInstance(activity).getBookListByType(bookTypeId, listType, page, PAGE_SIZE);
            } catch (Exception e) {
                alog.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(BookListByTypeResBeanInfo info) {
            super.onPostExecute(info);
            // Cleared before the finishing check, so the flag is reset on every finished request.
            loading = false;
            if (isFinishing()) {
                return;
            }
            if (info == null || !"0".equals(info.publicBean.getStatus())) {
                ToastUtils.showToast(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
                return;
            }
            // pageIndex moves only on success.
            pageIndex = page;
            hasMore = info.hasMore;
            // true is passed for page 1 and false for every later page.
            adapter.appendBooks(info.books, page == 1);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Without this a cancelled task would leave loading true and block every later page.
            loading = false;
        }
    }
}
