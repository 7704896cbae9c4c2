/*
 * Shows the user's shelf books with their reading progress, loading them from one of two sources
 * chosen by the cloud-sync preference. With sync on, GetCloudBookShelfHttpRequestTask fetches
 * pages from the remote API, and without a network a cached response stored under the key "213" is
 * shown instead. With sync off, GetCloudBookShelfLoaclTask builds the same record beans from the
 * local book database. A refresh resets the page index to 1 and replaces the adapter list,
 * load-more increments the index and appends, and a failed load-more rolls the index back. The
 * tasks share the index, the exception field and the single request task reference, which is
 * cancelled before any replacement starts.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.shelf.BookShelfAdapter;

import app.network.TaskExecutor;

import com.dz.mfxsydb.R;
import com.tormedex.AbsTransparencyLoadActivity;
import com.tormedex.activity.person.DianZhongCommonTitle;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.CloudShelfReadingRecordBean;
import com.tormedex.bean.CloudShelfReadingRecordBookInfoBean;
import com.tormedex.bean.HttpCacheInfo;
import com.tormedex.dialog.BookOperateDialog;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.AbsNetAsyncTask;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.utils.PreferenceUtil;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.NetworkUtils;
import com.tormedex.view.DianzhongDefaultView;
import com.iss.view.common.ToastUtils;
import com.iss.view.pulltorefresh.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the swipe layout's refresh listener for whole-list reloads and as a click listener for
 * the retry and back buttons.
 */
public class CloudBookShelfActivity extends AbsTransparencyLoadActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    /**
     * Page size sent with every remote request. It is a public static mutable field, so every
     * instance of this activity reads the same value.
     */
    public static int totalNum = 20;
    private BookShelfAdapter adapter;
    private PullRefreshListView pullrefresh_my_book;
    /**
     * One-based page number sent to the server. Refresh and restart set it to 1, load-more
     * increments it before requesting, and a failed load-more decrements it. Example: after page 2
     * is shown, load-more asks for 3; if that fails it goes back to 2, so the next attempt asks
     * for 3 again.
     */
    private int index = 1;
    /**
     * Message of the last exception caught in the remote task's background work. It is written on
     * the worker thread, read and cleared in onPostExecute on the UI thread, and also checked by
     * the local task.
     */
    protected String exception;
    /**
     * Only one remote request is tracked, and each caller cancels it before creating the next, so
     * a stale response cannot overwrite newer results.
     */
    private GetCloudBookShelfHttpRequestTask getCloudBookShelfHttpRequestTask;
    private LinearLayout ll_my_book_listview;
    private RelativeLayout relative_progressBar;
    private DianzhongDefaultView mDefaultViewNoNet;
    private DianzhongDefaultView mDefaultViewSelfEmpty;
    private DianZhongCommonTitle mCommonTitle;
    private static final String TAG = "CloudBookShelfActivity: ";
    private SwipeRefreshLayout swipe_refresh;

    @Override
    protected void onRestart() {
        super.onRestart();
        index = 1;
        initData();
    }

    @Override
    public void onRefresh() {
        index = 1;
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (getCloudBookShelfHttpRequestTask != null) {
                getCloudBookShelfHttpRequestTask.cancel(true);
            }
            getCloudBookShelfHttpRequestTask = new GetCloudBookShelfHttpRequestTask(
                    this, true, false);
            getCloudBookShelfHttpRequestTask.executeNew();
        } else {
            ToastUtils.showToast(this, R.string.net_work_notcool, Toast.LENGTH_SHORT);
        }
        // Fallback that hides the spinner after 6000 ms even if the request never finishes; a
        // successful or failed response stops it earlier in onPostExecute. The Handler is created
        // here on the UI thread, so the runnable also runs there.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 隐藏刷新
                swipe_refresh.setRefreshing(false);
            }
        }, 6000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_online_error_retry) {
            initData();
        } else if (id == R.id.btn_back) {
            finish();
        }
    }

    /**
     * Fetches one page from the remote API. The refresh flag decides whether results replace or
     * append to the list, and which loading indicator is stopped afterwards.
     */
    private class GetCloudBookShelfHttpRequestTask extends AbsNetAsyncTask<Void, Void, CloudShelfReadingRecordBean> {
        private boolean refresh;

        /**
         * Runs on the caller's thread before the request starts and hides both default views, so
         * an earlier error or empty state is not left visible during loading.
         */
        public GetCloudBookShelfHttpRequestTask(Activity activity, boolean refresh, boolean isCancelable) {
            super(activity, true, false, relative_progressBar, isCancelable);
            this.refresh = refresh;
            mDefaultViewNoNet.setVisibility(View.GONE);
            mDefaultViewSelfEmpty.setVisibility(View.GONE);
        }

        @Override
        protected CloudShelfReadingRecordBean doInBackground(Void... args) {
            CloudShelfReadingRecordBean tcbb = null;
            try {
                tcbb = GiftTaskApi.getInstance(CloudBookShelfActivity.this)
                        .getCloudShelfRecords("" + index, "" + totalNum);
            } catch (Exception e) {
                exception = e.getMessage();
            }
            return tcbb;
        }

        @Override
        protected void onPostExecute(CloudShelfReadingRecordBean response) {
            // A cancelled task changes nothing on screen, which leaves the UI to the task that
            // replaced it.
            if (!isCancelled()) {
                if (exception != null) {
                    alog.logMessage(exception);
                    exception = null;
                    // Only load-more rolls back, because a refresh always requests page 1.
                    if (!refresh) {
                        index -= 1;
                    }
                    // On an error the indicators are not stopped here; the 6000 ms fallbacks
                    // posted by onRefresh and onLoadMore clear them.
                    mDefaultViewNoNet.setVisibility(View.VISIBLE);
                    super.onPostExecute(response);
                } else {
                    // A response counts as successful only if it and its public bean exist and its
                    // status string is exactly "0".
                    if (null != response && response.publicBean != null
                            && !TextUtils.isEmpty(response.publicBean.getStatus())
                            && TextUtils.equals(response.publicBean.getStatus(), "0")) {
                        if (response.getList() != null && response.getList().size() > 0) {
                            List<CloudShelfReadingRecordBookInfoBean> list = response.getList();
                            adapter.updateList(list, refresh);
                            ll_my_book_listview.setVisibility(View.VISIBLE);
                            // Load-more stays enabled only when hasMore equals 1; any other value
                            // marks the last page.
                            if (response.hasMore.intValue() != 1) {
                                pullrefresh_my_book.setPullLoadEnable(false);
                            } else {
                                pullrefresh_my_book.setPullLoadEnable(true);
                            }
                            if (refresh) {
                                // Posting delays the scroll to the top until the list has
                                // processed the replaced data.
                                pullrefresh_my_book.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pullrefresh_my_book.setSelection(0);
                                    }
                                });
                            }
                        } else {
                            // An empty page on refresh means the shelf is empty and the empty view
                            // is shown. On load-more it shows a "no more data" toast, and the
                            // index is not rolled back in that case.
                            if (refresh) {
                                mDefaultViewSelfEmpty.setVisibility(View.VISIBLE);
                                ll_my_book_listview.setVisibility(View.GONE);
                            } else {
                                ToastUtils.showToast(activity, R.string.no_more_data, Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        // Covers a null response and a non-"0" status alike.
                        ToastUtils.showToast(CloudBookShelfActivity.this, R.string.request_data_failed, Toast.LENGTH_SHORT);
                        if (!refresh) {
                            index -= 1;
                        }
                    }
                    // Stops whichever indicator matches the request type, so the swipe spinner and
                    // the list footer are each cleared only by their own requests.
                    if (refresh) {
                        swipe_refresh.setRefreshing(false);
                    } else {
                        pullrefresh_my_book.stopLoadMore();
                    }
                    super.onPostExecute(response);
                }
            }
        }
    }

    /**
     * Builds the shelf from local storage when cloud sync is off. The refresh argument is ignored,
     * and results always replace the list.
     */
    private class GetCloudBookShelfLoaclTask extends AbsNetAsyncTask<Void, Void, CloudShelfReadingRecordBean> {

        public GetCloudBookShelfLoaclTask(Activity activity, boolean refresh, boolean isCancelable) {
            super(activity, true, false, relative_progressBar, isCancelable);
            mDefaultViewNoNet.setVisibility(View.GONE);
            mDefaultViewSelfEmpty.setVisibility(View.GONE);
        }

        @Override
        protected CloudShelfReadingRecordBean doInBackground(Void... args) {
            // Converts each stored BookInfo into a record bean and skips null entries. The chapter
            // name comes from the catalog entry for the book's current catalog id and is left
            // unset when no entry is found.
            ArrayList<BookInfo> listBookInfo = BookDbHelper.getShelfBooks(activity);
            CloudShelfReadingRecordBean tcbb = new CloudShelfReadingRecordBean();
            List<CloudShelfReadingRecordBookInfoBean> list = new ArrayList<>();

            for (int i = 0; i < listBookInfo.size(); i++) {
                CloudShelfReadingRecordBookInfoBean tcbib = new CloudShelfReadingRecordBookInfoBean();
                BookInfo bookInfo = listBookInfo.get(i);
                if (bookInfo != null) {
                    tcbib.bookId = bookInfo.bookid;
                    tcbib.author = bookInfo.author;
                    tcbib.bookName = bookInfo.bookname;
                    tcbib.coverWap = bookInfo.coverurl;
                    CatelogInfo entity = BookDbHelper.getCatelogInfo(activity, bookInfo.bookid,
                            bookInfo.currentCatelogId);
                    if (entity != null) {
                        // Concatenating with "" turns a null catalog name into the text "null"
                        // rather than leaving the field null.
                        tcbib.chapterName = "" + entity.catelogname;
                    }
                    list.add(tcbib);
                }
            }
            tcbb.setList(list);
            return tcbb;
        }

        @Override
        protected void onPostExecute(CloudShelfReadingRecordBean response) {
            if (!isCancelled()) {
                // This task's background work never sets the field, so only a value left by the
                // remote task would reach this branch.
                if (exception != null) {
                    alog.printMessage(exception);
                    exception = null;
                    super.onPostExecute(response);
                } else {
                    // There is no null check on response; doInBackground here always returns a
                    // non-null bean.
                    if (response.getList() != null && response.getList().size() > 0) {
                        List<CloudShelfReadingRecordBookInfoBean> list = response.getList();
                        adapter.updateList(list, true);
                        ll_my_book_listview.setVisibility(View.VISIBLE);
                    } else {
                        mDefaultViewSelfEmpty.setVisibility(View.VISIBLE);
                        ll_my_book_listview.setVisibility(View.GONE);
                    }
                    super.onPostExecute(response);
                }
            }
        }
    }

    @Override
    protected void initView() {
        pullrefresh_my_book = (PullRefreshListView) findViewById(R.id.pullrefresh_my_book);
        ll_my_book_listview = (LinearLayout) findViewById(R.id.ll_my_book_listview);
        relative_progressBar = (RelativeLayout) findViewById(R.id.relative_progressBar);
        mDefaultViewNoNet = (DianzhongDefaultView) findViewById(R.id.defaultview_nonet);
        mDefaultViewSelfEmpty = (DianzhongDefaultView) findViewById(R.id.defaultview_self_empty);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(CloudBookShelfActivity.this);
        // 设置下拉进度的主题颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            swipe_refresh.setColorSchemeResources(android.R.color.holo_orange_dark,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }
        mCommonTitle = (DianZhongCommonTitle) findViewById(R.id.include_top_title_item);
        mCommonTitle.setTitle(getString(R.string.str_mycloudself));
        adapter = new BookShelfAdapter(this);
        // The later setPullLoadEnable(false) wins, so load-more stays off until a remote response
        // reports hasMore equal to 1.
        pullrefresh_my_book.setPullLoadEnable(true);
        // The list's own pull-to-refresh is off because the surrounding SwipeRefreshLayout handles
        // that gesture.
        pullrefresh_my_book.setPullRefreshEnable(false);
        pullrefresh_my_book.setAdapter(adapter);
        pullrefresh_my_book.setPullLoadEnable(false);
    }

    @Override
    protected void initData() {
        boolean b = PreferenceUtil.getInstance(this).isCloudSyncEnabled();
        if (b) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                // 无网络时读取缓存
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final HttpCacheInfo hci = BookDbHelper.getHttpCacheInfo(CloudBookShelfActivity.this, "213");
                        CloudShelfReadingRecordBean tcbb;
                        if (hci != null && !TextUtils.isEmpty(hci.response)) {
                            tcbb = new CloudShelfReadingRecordBean();
                            try {
                                // A parse failure is only logged, leaving the screen without
                                // either the list or the no-network view.
                                tcbb.parseJSON(new JSONObject(hci.response));
                                if (tcbb != null && tcbb.getList() != null
                                        && tcbb.getList().size() > 0) {
                                    final CloudShelfReadingRecordBean finaltcbb = tcbb;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            List<CloudShelfReadingRecordBookInfoBean> list = finaltcbb.getList();
                                            adapter.updateList(list, true);
                                            ll_my_book_listview.setVisibility(View.VISIBLE);
                                        }
                                    });

                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDefaultViewNoNet.setVisibility(View.VISIBLE);
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                alog.printStackTrace(e);
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDefaultViewNoNet.setVisibility(View.VISIBLE);
                                }
                            });

                        }

                    }
                });
                // Shown immediately, before the cache read finishes, because the live update could
                // not run.
                ToastUtils.showToast(this, R.string.cloud_bookshelf_update_fail, Toast.LENGTH_SHORT);
            } else {
                if (getCloudBookShelfHttpRequestTask != null) {
                    getCloudBookShelfHttpRequestTask.cancel(true);
                }
                // Initial loads are refreshes, so page 1 replaces the list; this task is created
                // with isCancelable true, unlike refresh and load-more.
                getCloudBookShelfHttpRequestTask = new GetCloudBookShelfHttpRequestTask(
                        this, true, true);
                getCloudBookShelfHttpRequestTask.executeNew();
            }
        } else {
            // With sync off, the local list is loaded once and every refresh and load-more gesture
            // is disabled.
            pullrefresh_my_book.setPullRefreshEnable(false);
            pullrefresh_my_book.setPullLoadEnable(false);
            swipe_refresh.setEnabled(false);
            new GetCloudBookShelfLoaclTask(this, true, true).executeNew();
        }

    }

    @Override
    protected void setListener() {
        mDefaultViewSelfEmpty.setOperClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-shelf action opens Main2Activity with selectTab set to 1 and closes
                // this screen.
                Intent intent = new Intent(CloudBookShelfActivity.this, Main2Activity.class);
                intent.putExtra("selectTab", 1);
                startActivity(intent);
                finish();
            }
        });
        mDefaultViewNoNet.setOperClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides both default views before reloading; the task constructors also hide
                // them.
                mDefaultViewNoNet.setVisibility(View.GONE);
                mDefaultViewSelfEmpty.setVisibility(View.GONE);
                initData();
            }
        });
        mCommonTitle.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Returning true consumes the long press so it does not also trigger a click.
        pullrefresh_my_book.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final CloudShelfReadingRecordBookInfoBean BookInfoBean = (CloudShelfReadingRecordBookInfoBean) parent.getItemAtPosition(position);

                final BookOperateDialog dialog = new BookOperateDialog(CloudBookShelfActivity.this);
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Deletion follows the sync setting at confirm time, not at load time.
                        boolean b = PreferenceUtil.getInstance(getActivity()).isCloudSyncEnabled();
                        if (b) {
                            // Cloud deletion needs a network; without one nothing is removed and
                            // only a toast is shown.
                            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                ToastUtils.showToast(CloudBookShelfActivity.this, R.string.operate_fail_chekc_net_state, Toast.LENGTH_SHORT);
                                return;
                            } else {
                                // The item leaves the list immediately. The remote call, with
                                // operation "2", runs in the background, and a failure is only
                                // logged without putting the item back.
                                if (adapter.dataList != null && adapter.dataList.size() > 0) {
                                    adapter.dataList.remove(BookInfoBean);
                                    adapter.notifyDataSetChanged();
                                    TaskExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                GiftTaskApi.getInstance(getActivity()).operateCloudShelfBook("2", BookInfoBean.bookId, "");
                                            } catch (Exception e) {
                                                alog.printStackTrace(e);
                                            }
                                        }
                                    });

                                }
                            }
                        } else {
                            // Local deletion removes the item from the adapter, then deletes its
                            // reading records and the book on a worker thread. The database
                            // deletion runs even when the adapter list is empty.
                            if (adapter.dataList != null && adapter.dataList.size() > 0) {
                                adapter.dataList.remove(BookInfoBean);
                                adapter.notifyDataSetChanged();
                                ToastUtils.showTextToast(getActivity(), "", Toast.LENGTH_SHORT);
                            }
                            TaskExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    BookDbHelper.deleteBookRecords(getActivity(), BookInfoBean.bookId);
                                    BookDbHelper.deleteBook(getActivity(), BookInfoBean.bookId);
                                }
                            });
                        }
                    }
                }).setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).show();
                return true;
            }
        });
        pullrefresh_my_book.setListViewListener(new PullRefreshListView.ListViewListener() {
            // Left empty because pull-to-refresh on this list is disabled in initView.
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (NetworkUtils.isNetworkAvailable(CloudBookShelfActivity.this)) {
                    // The index moves before the request is sent; onPostExecute moves it back if
                    // the page fails.
                    index += 1;
                    if (getCloudBookShelfHttpRequestTask != null) {
                        getCloudBookShelfHttpRequestTask.cancel(true);
                    }
                    getCloudBookShelfHttpRequestTask = new GetCloudBookShelfHttpRequestTask(
                            CloudBookShelfActivity.this, false, false);
                    getCloudBookShelfHttpRequestTask.executeNew();
                    // Fallback that closes the load-more footer after 6000 ms if the request
                    // hangs.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            pullrefresh_my_book.stopLoadMore();
                        }
                    }, 6000);
                } else {
                    // Without a network the index is left unchanged and the footer is closed right
                    // away.
                    ToastUtils.showToast(CloudBookShelfActivity.this, R.string.net_work_notuse, Toast.LENGTH_SHORT);
                    pullrefresh_my_book.stopLoadMore();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the layout that initView's findViewById lookups depend on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_cloud_book_shelf);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dissMissDialog();
        // Cancelling the pending request makes its isCancelled guard skip every view update after
        // the activity is gone.
        if (getCloudBookShelfHttpRequestTask != null) {
            getCloudBookShelfHttpRequestTask.cancel(true);
        }
    }
}
