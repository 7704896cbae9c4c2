/*
 * Loads the shelf books from the database on a background thread, then on the UI thread builds two
 * plain lists from them. One is a reminder row per book made by BookRemindAdapter, and the other
 * is a cancel row for each book with payRemind 2. In debug mode two extra rows open
 * InterfaceTestActivity.
 */
package com.tormedex.activity.person;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dz.mfxsydb.R;
import com.tormedex.AbsLoadActivity;
import com.tormedex.activity.test.InterfaceTestActivity;
import com.tormedex.bean.BookInfo;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.view.CancelAutoOrderItemView;

import java.util.List;

import app.network.TaskExecutor;
import debug.DevMode;
import app.shelf.BookRemindAdapter;

/**
 * Settings, one row or section each in R.id.person_set_rows: the subscription reminder of each
 * book on the shelf, and the books that order their chapters automatically (payRemind 2), whose
 * auto-order can be cancelled.
 */
public class PersonSetActivity extends AbsLoadActivity {

    private DianZhongCommonTitle title;
    private LinearLayout remindList;
    private LinearLayout autoOrderList;
    private BookRemindAdapter remindAdapter;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_person_set);
    }

    @Override
    protected void initView() {
        title = (DianZhongCommonTitle) findViewById(R.id.include_top_title_item);
        remindList = (LinearLayout) findViewById(R.id.ll_person_set_remind);
        autoOrderList = (LinearLayout) findViewById(R.id.ll_person_set_auto_order);
        // Used only as a row factory for remindList; it is never attached to an AdapterView.
        remindAdapter = new BookRemindAdapter(this);
        initDebugRows();
    }

    @Override
    protected void initData() {
        title.setTitle(getString(R.string.person_settings));
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The database read stays off the UI thread; the list is final so the UI runnable
                // can capture it.
                final List<BookInfo> books = BookDbHelper.getShelfBooks(PersonSetActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBooks(books);
                    }
                });
            }
        });
    }

    private void showBooks(List<BookInfo> books) {
        remindAdapter.setBooks(books, true);
        // Both lists are cleared first, so calling showBooks again replaces the rows instead of
        // appending duplicates.
        remindList.removeAllViews();
        for (int i = 0; i < remindAdapter.getCount(); i++) {
            // With no view passed in to recycle, each position gets a fresh row from the adapter.
            remindList.addView(remindAdapter.getView(i, null, remindList));
        }
        autoOrderList.removeAllViews();
        for (BookInfo book : books) {
            // Only books with payRemind 2 get a cancel row; a shelf with none leaves this list
            // empty.
            if (book.payRemind == 2) {
                CancelAutoOrderItemView item = new CancelAutoOrderItemView(this);
                item.setData(book);
                autoOrderList.addView(item);
            }
        }
    }

    @Override
    protected void setListener() {
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * In debug mode, the rows that open the interface test screen: the interface codes (1) and the
     * installed apps (2).
     */
    private void initDebugRows() {
        // Outside debug mode the rows keep their layout visibility and get no listener.
        if (!DevMode.isEnabled()) {
            return;
        }
        int[] rows = {R.id.row_person_set_interface_test, R.id.row_person_set_app_list};
        for (int i = 0; i < rows.length; i++) {
            // Row 0 sends type 1 and row 1 sends type 2; the copy is final so each listener
            // captures its own value.
            final int type = i + 1;
            View row = findViewById(rows[i]);
            row.setVisibility(View.VISIBLE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PersonSetActivity.this, InterfaceTestActivity.class)
                            .putExtra(InterfaceTestActivity.ListAvtivityType, type));
                }
            });
        }
    }
}
