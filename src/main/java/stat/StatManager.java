package stat;

import android.util.Log;

import java.util.Map;

/**
 * Records statistics events (report key, page name, value and extras) in the app's log.
 */
public class StatManager {

    /**
     * One shared instance, reached through getInstance.
     */
    private static final StatManager INSTANCE = new StatManager();

    public static StatManager getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String reportKey, String pageName, String value, Map<String, String> extra, Object last) {
        // Everything goes to the "stat" tag at info level. Extras are omitted from the line when
        // null.
        Log.i("stat", reportKey + "/" + pageName + " value=" + value + (extra == null ? "" : " " + extra));
    }
}
