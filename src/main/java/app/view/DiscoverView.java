/*
 * Callbacks DiscoverPresenterImpl's load task uses to show data, a loading dialog and no-network
 * state.
 */
package app.view;

import app.ui.BaseView;

import com.tormedex.activity.discover.DiscoverInfo;

public interface DiscoverView extends BaseView {

    void setDiscoverData(DiscoverInfo discoverInfo);

    void showLoadDataDialog();

    void dismissLoadDataDialog();

    void showNoNetConnectView();
}
