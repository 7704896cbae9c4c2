package com.tormedex.net;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dz.mfxsydb.R;
import com.iss.view.common.ToastUtils;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.lib.utils.alog;
import com.tormedex.utils.BookDbHelper;

/**
 * Opens a book by id (executeNew(bookId)): fetches the book (157), then opens its page, or
 * shows the request-failed toast when the server has no such book or can't be reached.
 * "from" says which screen asked, and goes to the page as the extra "from".
 */
public class BookBatchRequest extends AbsNetAsyncTask<String, Void, BookInfoResBeanInfo> {

    private final String from;
    private String bookId;

    public BookBatchRequest(Activity activity) {
        this(activity, null);
    }

    public BookBatchRequest(Activity activity, String from) {
        super(activity, true, true);
        this.from = from;
    }

    @Override
    protected BookInfoResBeanInfo doInBackground(String... ids) {
        bookId = ids[0];
        try {
            BookInfo stored = BookDbHelper.queryBook(activity, bookId);
            return GiftTaskApi.getInstance(activity).getBookInfo(bookId, "", stored == null ? 1 : stored.isdefautbook);
        } catch (Exception e) {
            alog.logException(e);
            exception = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BookInfoResBeanInfo info) {
        super.onPostExecute(info);
        if (info == null || !"0".equals(info.getPublicBean().getStatus())
                || info.getBookInfoBean().getBookDetailInfoResBean() == null) {
            ToastUtils.showToast(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
        } else {
            activity.startActivity(new Intent(activity, BookDetailActivity.class).putExtra("bookId", bookId)
                    .putExtra("from", from));
        }
    }
}
