package util;

import android.content.Context;
import android.util.TypedValue;

/** Sizes for the reader's paints. */
public class DensityUtil {
    /** Scaled pixels to pixels. */
    public static float toPixels(Context context, float value) {
        // SP units follow the user's font-size setting as well as the screen density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics());
    }
}
