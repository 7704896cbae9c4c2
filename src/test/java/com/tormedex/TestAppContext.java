package com.tormedex;

import com.tormedex.net.TaskUrls;
import com.tormedex.standin.StandInServer;

/**
 * Robolectric's stand-in for AppContext in tests and the Start driver: points the app at the
 * server stand-in (its seed data fresh) before the app sets itself up.
 */
public class TestAppContext extends AppContext {

    @Override
    public void onCreate() {
        try {
            StandInServer server = StandInServer.shared();
            server.reset();
            TaskUrls.setAvailableIp(this, server.url());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
