package com.tormedex;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand.
 */
public class AppContextManager {

    /**
     * Created when the class loads. context stays null until init is called.
     */
    private static final AppContextManager INSTANCE = new AppContextManager();

    private Context context;

    public static AppContextManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context, so no Activity is held.
        this.context = context.getApplicationContext();
    }
}
