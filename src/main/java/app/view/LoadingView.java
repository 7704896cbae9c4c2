/*
 * View contract with a text loading dialog, a refresh callback taking a success flag, and the
 * hosting fragment and activity.
 */
package app.view;

import android.app.Activity;
import android.support.v4.app.Fragment;

import app.ui.BaseView;

public interface LoadingView extends BaseView {

    void showLoaddingDialog(String text);

    void dismissLoaddingDialog();

    void referenceToopView(boolean success);

    Fragment getFragment();

    Activity getActivity();
}
