package com.tormedex;

import android.app.Application;

import cn.tormedex.sdk.AkBookStore;

/**
 * The application: sets the app up as the SDK's init does.
 */
public class AppContext extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConst.appContext = this;
        AkBookStore.init(this, true);
    }

    /** Which of the search page's hints the edit box shows next; it wraps past the last. */
    public static int searchShowIndex = 0;
}
