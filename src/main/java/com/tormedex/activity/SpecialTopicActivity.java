/*
 * Loads one topic by the "id" extra in TopicTask and fills the list with one of two adapters,
 * depending on whether the answer is a pay topic. Tapping a row takes the book id from whichever
 * item type that adapter holds and starts a BookBatchRequest for it.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.mfxsydb.R;
import com.iss.view.common.ToastUtils;
import com.tormedex.AbsLoadActivity;
import com.tormedex.bean.BookInfoBySpecialBlock;
import com.tormedex.bean.SpecialPayBean;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.AbsNetAsyncTask;
import com.tormedex.net.BookBatchRequest;
import com.tormedex.net.GiftTaskApi;

import app.shelf.SpecialBlockBookAdapter;
import app.shelf.SpecialPayBookAdapter;

/**
 * A topic's books (108), opened with the extras "id" and "title": a block of books or a pay
 * topic, each in its own adapter. A tapped book opens its page.
 */
public class SpecialTopicActivity extends AbsLoadActivity {

    private ListView bookList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_special_topic);
    }

    @Override
    protected void initView() {
        bookList = (ListView) findViewById(R.id.lv_special_books);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        // A missing "id" extra reaches doInBackground as null in ids[0].
        new TopicTask(this).executeNew(getIntent().getStringExtra("id"));
    }

    @Override
    protected void setListener() {
        findViewById(R.id.tv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object book = parent.getItemAtPosition(position);
                // The row type follows the adapter set in onPostExecute: SpecialBook rows come
                // from the pay adapter, and anything else is cast as BookInfoBySpecialBlock from
                // the block adapter.
                String bookId = book instanceof SpecialPayBean.SpecialBook ? ((SpecialPayBean.SpecialBook) book).bookId
                        : ((BookInfoBySpecialBlock) book).getBookId();
                new BookBatchRequest(SpecialTopicActivity.this).executeNew(bookId);
            }
        });
    }

    /**
     * An inner class, so it reaches bookList and isFinishing of the enclosing activity.
     */
    private class TopicTask extends AbsNetAsyncTask<String, Void, SpecialPayBean> {

        TopicTask(Activity activity) {
            super(activity, true, true);
        }

        @Override
        protected SpecialPayBean doInBackground(String... ids) {
            try {
                return GiftTaskApi.getInstance(activity).getSpecialTopic(ids[0]);
            } catch (Exception e) {
                // Errors are only logged; the null result is reported to the user in
                // onPostExecute.
                alog.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(SpecialPayBean topic) {
            super.onPostExecute(topic);
            // The answer can arrive after the user has left; a finishing activity gets no toast
            // and no adapter.
            if (isFinishing()) {
                return;
            }
            // A null answer and any status other than "0" both count as failure, shown as a toast
            // with the list left empty.
            if (topic == null || !"0".equals(topic.publicBean.getStatus())) {
                ToastUtils.showToast(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
                return;
            }
            if (topic.isPay()) {
                bookList.setAdapter(new SpecialPayBookAdapter(activity, topic.books));
            } else {
                bookList.setAdapter(new SpecialBlockBookAdapter(activity, topic.blockBooks));
            }
        }
    }
}
