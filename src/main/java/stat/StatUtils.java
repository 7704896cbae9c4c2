/*
 * Singleton that hands each event unchanged to StatManager, which writes it to the Android log.
 */
package stat;

import java.util.Map;

/**
 * Logs statistics events through StatManager.
 */
public class StatUtils {

    private static final StatUtils INSTANCE = new StatUtils();

    public static StatUtils getInstance() {
        return INSTANCE;
    }

    public void logEvent(String reportKey, String pageName, String value, Map<String, String> extra, Object last) {
        StatManager.getInstance().trackEvent(reportKey, pageName, value, extra, last);
    }
}
