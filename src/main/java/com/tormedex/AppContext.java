package com.tormedex;

import android.app.Application;
import android.os.Environment;

import cn.tormedex.sdk.AkBookStore;

/**
 * The application: sets the app up as the SDK's init does.
 */
public class AppContext extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: NetCommonParamUtils.getUserId returns "" while this is null.
        AppConst.appContext = this;
        AkBookStore.init(this, true);
    }

    /** Which of the search page's hints the edit box shows next; it wraps past the last. */
    public static int searchShowIndex = 0;

    /** The user's avatar, as the crop page wrote it. */
    public static final String IMAGE_FILE_PATH = Environment.getExternalStorageDirectory() + "/.ishugui/books/avatar/avatar.png";

    /** The camera's photo, or the picked image's scaled copy, that the crop page reads. */
    public static final String IMAGE_FILE_SAVE_PATH = Environment.getExternalStorageDirectory() + "/.ishugui/books/avatar/picked.png";
}
