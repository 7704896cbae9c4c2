/* Replaces the iss framework's pull-to-load list (library not available): a ListView with a
 * load-more footer. While loading is enabled, a tap on the footer or a scroll that stops at the
 * bottom calls the listener's onLoadMore once, until stopLoadMore. Pulling the list itself to
 * refresh is not offered (its screens refresh through a SwipeRefreshLayout); the switch is kept. */
package com.iss.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface ListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView footer;
    private ListViewListener listener;
    private boolean loadEnabled;
    private boolean refreshEnabled;
    private boolean loading;

    public PullRefreshListView(Context context) {
        this(context, null);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(pad, pad, pad, pad);
        footer.setTextColor(0xFF666666);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        setOnScrollListener(this);
        setPullLoadEnable(false);
    }

    public void setListViewListener(ListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        loading = false;
        footer.setText("加载更多");
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footer.setText("加载更多");
        }
    }

    private void startLoadMore() {
        if (loadEnabled && !loading) {
            loading = true;
            footer.setText("正在加载…");
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 1 && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
