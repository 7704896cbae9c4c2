/*
 * Contract for loading and refreshing the discover page's data.
 */
package app.presenter;

import app.ui.BasePresenter;

public interface DiscoverPresenter extends BasePresenter {
    void loadDiscover();

    void refreshDiscover();
}
