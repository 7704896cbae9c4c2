package com.tormedex.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.tormedex.activity.Main2Activity;

import java.io.File;

/**
 * Prepares and opens the main screen.
 */
public class MainNavigator {

    /**
     * Makes sure the folder that holds the books' chapter files exists.
     */
    public static void initData(Context context) {
        File books = new File(Environment.getExternalStorageDirectory(), ".ishugui/books");
        if (!books.exists()) {
            books.mkdirs();
        }
    }

    /**
     * Opens the main screen when startMain is true.
     */
    public static void startMain(Activity activity, boolean startMain) {
        if (startMain) {
            activity.startActivity(new Intent(activity, Main2Activity.class));
        }
    }
}
