/*
 * Shows discover entries in a list, the first entry in a header view above it, driven by a
 * DiscoverPresenter that calls back through the DiscoverView methods. onCreateView builds the
 * views and adapter, creates the presenter and asks it to load; a pull to refresh or a tap on the
 * no-network view asks it to refresh. The callbacks hand their view work to onMain, which runs it
 * at once on the main thread or posts it there, so the presenter may call them from any thread.
 * The loading, refreshing and no-network views are switched only by these callbacks and the tap.
 */
package com.tormedex.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dz.mfxsydb.R;
import com.tormedex.activity.discover.DiscoverInfo;
import com.tormedex.bean.CenterBean;
import com.tormedex.view.CeneterItemView;

import java.util.List;

import app.presenter.DiscoverPresenter;
import app.presenter.DiscoverPresenterImpl;
import app.shelf.CenterAdapter;
import app.view.DiscoverView;

/**
 * The main screen's discover tab: the activity-centre entries, the first one above the list.
 * Loads when first shown; a pull or a tap on the no-network view loads again.
 */
public class MainDiscoverFragment extends Fragment implements DiscoverView {

    private final Handler main = new Handler(Looper.getMainLooper());
    private DiscoverPresenter presenter;
    private CenterAdapter adapter;
    private CeneterItemView header;
    private SwipeRefreshLayout refreshLayout;
    private View loadingView;
    private View noNetView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_discover, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_discover);
        loadingView = view.findViewById(R.id.tv_discover_loading);
        noNetView = view.findViewById(R.id.tv_discover_no_net);
        ListView listView = (ListView) view.findViewById(R.id.lv_discover);
        // Hidden until entries arrive, and added before setAdapter, which older ListView versions
        // require for header views.
        header = CeneterItemView.create(getActivity());
        header.setVisibility(View.GONE);
        listView.addHeaderView(header);
        adapter = new CenterAdapter(getActivity());
        listView.setAdapter(adapter);

        // Created only after every view field is set, since loadDiscover below may call the view
        // methods before onCreateView returns.
        presenter = new DiscoverPresenterImpl(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refreshDiscover();
            }
        });
        noNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the retry; showNoNetConnectView shows it again if the retry fails
                // as well.
                noNetView.setVisibility(View.GONE);
                presenter.refreshDiscover();
            }
        });
        presenter.loadDiscover();
        return view;
    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    /**
     * Shows the entries; null clears them and leaves the no-network view as it is.
     */
    @Override
    public void setDiscoverData(final DiscoverInfo discoverInfo) {
        onMain(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                List<CenterBean.CenterInfo> entries = discoverInfo == null ? null : discoverInfo.entries;
                // A null info, a null list and an empty list are all treated alike: the header is
                // hidden and the adapter is cleared.
                if (entries == null || entries.isEmpty()) {
                    header.setVisibility(View.GONE);
                    adapter.setItems(null);
                } else {
                    noNetView.setVisibility(View.GONE);
                    header.setData(entries.get(0));
                    header.setVisibility(View.VISIBLE);
                    // Example: five entries put entry 0 in the header and entries 1 to 4 in the
                    // list; a single entry gives an empty sublist. subList is a view of entries,
                    // not a copy.
                    adapter.setItems(entries.subList(1, entries.size()));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showLoadDataDialog() {
        onMain(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void dismissLoadDataDialog() {
        onMain(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showNoNetConnectView() {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Stops both loading indicators before the no-network view is shown, so they never
                // show together.
                loadingView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                noNetView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void onMain(Runnable work) {
        // On the main thread the work runs at once, keeping the order of calls made there; any
        // other thread goes through the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            main.post(work);
        }
    }
}
