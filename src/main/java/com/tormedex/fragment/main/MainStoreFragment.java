/*
 * Builds the store tab. onCreateView wires the search box and the channel strip, then starts
 * ChannelsTask. On success, that task puts its adapter on the strip, and showChannel(0) starts a
 * ClassifyTask for that channel's type id, whose items fill the classify list. Each later tap on
 * the strip repeats that last step for the tapped position. Both tasks run on the shared pool
 * without a dialog, log failures, and drop results that are null, don't have status "0" or arrive
 * after the fragment is removed.
 */
package com.tormedex.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dz.mfxsydb.R;
import com.iss.app.IssActivity;
import com.tormedex.activity.search.SearchActivity;
import com.tormedex.bean.ChannelTypeResBeanInfo;
import com.tormedex.bean.ClassifyRecomBeanInfo;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.AbsNetAsyncTask;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.view.NavigationHorizontalScrollView;

import app.shelf.ClassifyMoreAdapter;
import app.shelf.SubscribeCategoryAdapter;

/**
 * The main screen's store tab: a search box that opens search, the strip of channels (105) and
 * the selected channel's category recommendations (106); the first channel shows at the start.
 */
public class MainStoreFragment extends Fragment {

    private NavigationHorizontalScrollView channelStrip;
    /**
     * Set only after ChannelsTask succeeds. showChannel reads channels from it by position.
     */
    private SubscribeCategoryAdapter channelAdapter;
    private ClassifyMoreAdapter classifyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_store, container, false);
        channelStrip = (NavigationHorizontalScrollView) view.findViewById(R.id.nav_store_channels);
        classifyAdapter = new ClassifyMoreAdapter(getActivity());
        ((RecyclerView) view.findViewById(R.id.rv_store_classify)).setAdapter(classifyAdapter);
        view.findViewById(R.id.tv_store_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
                IssActivity.showActivity(getActivity());
            }
        });
        channelStrip.setOnItemClickListener(new NavigationHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                showChannel(position);
            }
        });
        new ChannelsTask(getActivity()).executeNew();
        return view;
    }

    private void showChannel(int position) {
        ChannelTypeResBeanInfo.Channel channel = channelAdapter.getChannel(position);
        // A position with no channel is ignored, so no classify request is made for it.
        if (channel != null) {
            new ClassifyTask(getActivity()).executeNew(channel.getChannelTypeId());
        }
    }

    private class ChannelsTask extends AbsNetAsyncTask<Void, Void, ChannelTypeResBeanInfo> {

        ChannelsTask(Activity activity) {
            // No dialog is shown. The cancelable flag only affects a dialog, so it changes nothing
            // here.
            super(activity, false, true);
        }

        @Override
        protected ChannelTypeResBeanInfo doInBackground(Void... params) {
            try {
                // A failure is logged and becomes null, which onPostExecute treats the same as a
                // bad status.
                return GiftTaskApi.getInstance(activity).getChannelTypes();
            } catch (Exception e) {
                alog.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ChannelTypeResBeanInfo info) {
            // super hides the progress first, even when the result is then dropped.
            super.onPostExecute(info);
            // isAdded keeps a result that arrives after the fragment is gone from touching its
            // views.
            if (info == null || !"0".equals(info.publicBean.getStatus()) || !isAdded()) {
                return;
            }
            channelAdapter = new SubscribeCategoryAdapter(activity, info.channels);
            channelStrip.setAdapter(channelAdapter);
            // The first channel is selected at once, so its categories load without a tap.
            showChannel(0);
        }
    }

    private class ClassifyTask extends AbsNetAsyncTask<String, Void, ClassifyRecomBeanInfo> {

        ClassifyTask(Activity activity) {
            super(activity, false, true);
        }

        @Override
        protected ClassifyRecomBeanInfo doInBackground(String... ids) {
            try {
                // ids[0] is the channel type id passed in by showChannel.
                return GiftTaskApi.getInstance(activity).getClassifyRecom(ids[0]);
            } catch (Exception e) {
                alog.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ClassifyRecomBeanInfo info) {
            super.onPostExecute(info);
            // Same guard as the channel task: a failed, non-"0" or late result leaves the current
            // list as it is.
            if (info != null && "0".equals(info.publicBean.getStatus()) && isAdded()) {
                classifyAdapter.setItems(info.items, true);
            }
        }
    }
}
