/*
 * View contract with two price-related UI callbacks and an activity context.
 */
package app.view;

import android.content.Context;

import app.ui.BaseView;

public interface PriceView extends BaseView {

    Context getActivity();

    void setUserPriceInfo();

    void referencePriceView();
}
