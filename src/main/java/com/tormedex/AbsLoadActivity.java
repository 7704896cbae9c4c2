package com.tormedex;

import android.app.Activity;

import com.iss.app.IssActivity;

/**
 * Base of the app's screens: once the subclass sets its content view, its views are looked up,
 * its data loaded and its listeners set, in that order and once.
 */
public abstract class AbsLoadActivity extends IssActivity {

    @Override
    public void setContentView(int layoutResID) {
        // super first, so the views exist before initView looks them up.
        super.setContentView(layoutResID);
        // Each setContentView(int) call runs all three again; the other setContentView overloads
        // run none of them.
        initView();
        initData();
        setListener();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    /**
     * True for a screen that counts its own page views in the statistics.
     */
    protected boolean isCustomPv() {
        // Screens that count their own page views override this with true.
        return false;
    }

    public Activity getActivity() {
        return this;
    }
}
