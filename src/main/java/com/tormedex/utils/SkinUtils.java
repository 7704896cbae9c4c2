package com.tormedex.utils;

import android.content.Context;
import android.view.View;

import com.tormedex.skin.SkinManager;

/**
 * Skin lookups: with the skin on, a resource named by the skin key wins; otherwise, or when the
 * skin has no such resource, the fallback resource is used.
 */
public class SkinUtils {

    public static int getSkinColor(Context context, String skinKey, int defaultColorRes) {
        // When the skin has no match, defaultColorRes must be a real color resource, or getColor
        // throws.
        return context.getResources().getColor(skinResource(context, skinKey, "color", defaultColorRes));
    }

    public static void setSkinBackground(Context context, View target, String skinKey, int defaultResId) {
        int resId = skinResource(context, skinKey, "drawable", defaultResId);
        // A 0 fallback leaves the current background as it is.
        if (resId != 0) {
            target.setBackgroundResource(resId);
        }
    }

    private static int skinResource(Context context, String skinKey, String type, int fallback) {
        if (SkinManager.isSkinEnabled() && skinKey != null) {
            // getIdentifier searches this app's package and gives 0 when no resource of that name
            // and type exists.
            int id = context.getResources().getIdentifier(skinKey, type, context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return fallback;
    }
}
