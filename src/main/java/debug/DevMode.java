package debug;

import app.network.ClientFeature;

/**
 * Developer mode: while on, each HTTP request the app's client builds is logged.
 */
public class DevMode {

    /**
     * The flag is static, so it switches logging for every client at once.
     */
    public static void enable() {
        ClientFeature.enabled = true;
    }

    public static void disable() {
        ClientFeature.enabled = false;
    }

    public static boolean isEnabled() {
        return ClientFeature.enabled;
    }
}
