/*
 * A list row holding one SimpleListCheck toggle for a book's auto-order setting. setData resets
 * the toggle to checked, rebinds the change listener to the new BookInfo, then sets the label and
 * the checked state from payRemind. Each toggle change starts a background thread that writes the
 * matching confirmStatus and payRemind through BookDbHelper and then mirrors them on the in-memory
 * BookInfo.
 */
package com.tormedex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dz.mfxsydb.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.view.simpleCheck.SimpleListCheck;

/**
 * 自动订阅item 
 */
public class CancelAutoOrderItemView extends LinearLayout {

    private Context context;

    private SimpleListCheck listCheck;

    /**
     * Only this constructor inflates the layout and binds the toggle; the AttributeSet constructor
     * leaves listCheck null.
     */
    public CancelAutoOrderItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_cancel_auto_order, this);
        initViews();
    }

    private void initViews() {
        listCheck = (SimpleListCheck) findViewById(R.id.simpleListCheck_auto_order);

    }

    public CancelAutoOrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void resetCheck() {
        // Runs in setData before the new listener is attached, so each bind starts from the
        // checked default.
        listCheck.setChecked(true, false);
    }

    private void setLisener(final BookInfo bookInfo) {
        listCheck.setOnChangeListener(new SimpleListCheck.OnChangeListener() {
            @Override
            public void onChange(boolean isChecked) {
                // Unchecked writes 1 to both fields and checked writes 2; setData reads the same
                // encoding back, showing payRemind 1 as unchecked and any other value as checked.
                if (!isChecked) {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            // A fresh BookInfo carries only bookid and the two status fields into
                            // the update; the caller's object is changed afterwards on this worker
                            // thread, not the UI thread.
                            BookInfo bookInfoChangeAutoOrder = new BookInfo();
                            bookInfoChangeAutoOrder.bookid = bookInfo.bookid;
                            bookInfoChangeAutoOrder.confirmStatus = 1;
                            bookInfoChangeAutoOrder.payRemind = 1;
                            BookDbHelper.updateBook(context, bookInfoChangeAutoOrder);
                            bookInfo.confirmStatus = 1;
                            bookInfo.payRemind = 1;
                        }
                    };
                    thread.start();
                } else {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            BookInfo bookInfoChangeAutoOrder = new BookInfo();
                            bookInfoChangeAutoOrder.bookid = bookInfo.bookid;
                            bookInfoChangeAutoOrder.confirmStatus = 2;
                            bookInfoChangeAutoOrder.payRemind = 2;
                            BookDbHelper.updateBook(context, bookInfoChangeAutoOrder);
                            bookInfo.confirmStatus = 2;
                            bookInfo.payRemind = 2;
                        }
                    };
                    thread.start();
                }
            }
        });
    }

    public void setData(BookInfo bookInfo) {
        resetCheck();
        setLisener(bookInfo);
        if (bookInfo != null) {
            // An empty name keeps whatever label the toggle already shows.
            if (!TextUtils.isEmpty(bookInfo.bookname)) {
                listCheck.setText(bookInfo.bookname + "");
            }
            listCheck.setChecked(bookInfo.payRemind == 1 ? false : true, false);
        }
    }
}
