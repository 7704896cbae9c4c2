package com.tormedex.skin;

import android.util.AttributeSet;
import android.view.View;

import com.tormedex.utils.SkinUtils;

/**
 * Puts a view built from XML on the app's skin: its background is the skin's resource named by
 * the view's id (when the skin is on and has one), else the background the XML gives.
 */
public class SkinHelper {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public SkinHelper(View view, AttributeSet attrs) {
        // Without an id there is no skin key, and without attrs there is no XML background to fall
        // back on.
        if (view.getId() == View.NO_ID || attrs == null) {
            return;
        }
        // The id's entry name is the skin key, e.g. "title_bar" for @+id/title_bar.
        String skinKey = view.getResources().getResourceEntryName(view.getId());
        // This is 0 when the XML gives no background resource, e.g. a colour literal.
        int fallback = attrs.getAttributeResourceValue(ANDROID, "background", 0);
        SkinUtils.setSkinBackground(view.getContext(), view, skinKey, fallback);
    }
}
