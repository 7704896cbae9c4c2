package com.tormedex;

import android.content.ComponentName;

import com.tormedex.net.TaskUrls;
import com.tormedex.service.PerpareDataService;
import com.tormedex.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Robolectric's stand-in for AppContext in tests and the Start driver: points the app at the
 * server stand-in (its seed data fresh) before the app sets itself up, and has the host hand the
 * app's own chapter service to the screens that bind it (Robolectric hands a null binder).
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
        // Robolectric's bindService hands a null binder unless a service is registered. The real
        // service's binder lets screens that bind it work.
        PerpareDataService service = Robolectric.setupService(PerpareDataService.class);
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, PerpareDataService.class), service.onBind(null));
    }
}
