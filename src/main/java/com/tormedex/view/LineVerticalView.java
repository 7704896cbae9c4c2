/*
 * A vertical divider that, each time its window becomes visible, sets its background to the skin
 * colour "com_left_menu_divider_color" with left_menu_divider as fallback.
 */
package com.tormedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dz.mfxsydb.R;
import com.tormedex.utils.SkinUtils;

/**
 * 分割线
 */
public class LineVerticalView extends View {

    public LineVerticalView(Context context) {
        super(context);
    }

    public LineVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Invisible and gone transitions leave the colour alone; the next visible one picks up any
        // skin change.
        if (visibility == VISIBLE) {
            setBackgroundColor(SkinUtils.getSkinColor(getContext(), "com_left_menu_divider_color", R.color.left_menu_divider));
        }
    }


}
