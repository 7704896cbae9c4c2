package com.tormedex.skin;

/**
 * The skin settings that the host app passes in through the SDK.
 */
public class SkinManager {

    private static long skinId;
    /**
     * Off until the host app turns it on.
     */
    private static boolean skinEnabled = false;
    private static boolean day = true;

    public static void setSkinId(long id) {
        skinId = id;
    }

    public static void setSkinEnabled(boolean enabled) {
        skinEnabled = enabled;
    }

    public static boolean isSkinEnabled() {
        return skinEnabled;
    }

    /**
     * The argument says whether it is day, so true means night mode is off.
     */
    public static void setNightMode(boolean isDay) {
        day = isDay;
    }
}
