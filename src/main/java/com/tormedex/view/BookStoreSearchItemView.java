/*
 * A LinearLayout row that shows one bookstore search result. The Activity constructor inflates the
 * layout and binds the child views, then setData fills them from a search bean. setData first
 * clears each text and restores the status label, then installs a click listener bound to the new
 * bean, so a recycled row keeps neither the previous book's text nor its click target. Tapping a
 * row whose bean has a non-empty book id starts a BookBatchRequest on the Activity for that id.
 */
package com.tormedex.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;
import com.tormedex.lib.utils.HtmlUtils;
import com.tormedex.net.BookBatchRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 书城 搜索item 
 */
public class BookStoreSearchItemView extends LinearLayout {

    // image-loader 图片加载
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Held only for the click handler, which passes it to BookBatchRequest.
     */
    private Activity activity;

    private ImageView coverImage;

    private TextView nameText;
    private TextView authorText;
    private TextView contentText;
    private TextView statusText;

    /**
     * Only this constructor inflates the layout and binds the child views; the AttributeSet
     * constructor leaves them null, so setData and resetViews need a row built here.
     */
    public BookStoreSearchItemView(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.item_search_book2, this);
        initViews();
    }

    private void initViews() {
        coverImage = (ImageView) findViewById(R.id.imageview_book_icon);
        nameText = (TextView) findViewById(R.id.textview_book_name);
        authorText = (TextView) findViewById(R.id.textview_book_author);
        contentText = (TextView) findViewById(R.id.textview_book_content);
        statusText = (TextView) findViewById(R.id.button_show_book_status);
    }

    public BookStoreSearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener on the whole row and captures the bean; a null bean or an
     * empty id makes the click do nothing.
     */
    private void setListener(final BookstoreSearchResultBeanInfo.SearchBookBean bean) {

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null && !TextUtils.isEmpty(bean.getBookId())) {
                    BookBatchRequest bookBatchRequest = new BookBatchRequest(activity);
                    bookBatchRequest.executeNew(bean.getBookId());
                }
            }
        });
    }

    /**
     * 默认值
     */
    public void resetViews() {
        nameText.setText("");
        authorText.setText("");
        contentText.setText("");
        // Restores the transparent background and visibility that a previous setData may have
        // replaced with a badge drawable or GONE.
        statusText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        statusText.setText("");
        statusText.setVisibility(View.VISIBLE);
    }

    public void setData(BookstoreSearchResultBeanInfo.SearchBookBean bean) {
        resetViews();
        setListener(bean);
        if (bean != null) {
            // The cover is only replaced when a bean is given, so a null bean leaves the previous
            // cover in place while the texts are blank.
            imageLoader.displayImage(bean.getCoverWap(), coverImage);
            nameText.setText(bean.getBookName() + "");
            authorText.setText(bean.getAuthor() + "");
            contentText.setText(HtmlUtils.format(bean.getIntroduction()));
            // A status outside "1", "2" and "4" hides the badge, while an empty or null status
            // leaves it visible but blank from the reset.
            if (!TextUtils.isEmpty(bean.getStatus())) {
                if ("1".equals(bean.getStatus())) {//全本
                    statusText.setBackgroundResource(R.drawable.bg_search_list_all);
                    statusText.setText("完本");
                } else if ("2".equals(bean.getStatus())) {//连载
                    statusText.setBackgroundResource(R.drawable.bg_searchlist_coniction);
                    statusText.setText("连载");
                } else if ("4".equals(bean.getStatus())) {//限时免费
                    statusText.setBackgroundResource(R.drawable.bg_shelf_bookitem_bookfreeflag);
                    statusText.setText("限免");
                } else {
                    statusText.setVisibility(View.GONE);
                }
            }
        }
    }
}
