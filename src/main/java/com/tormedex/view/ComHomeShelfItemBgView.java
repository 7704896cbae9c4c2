/*
 * A plain view that paints the bookshelf background whenever its window becomes visible: a fixed
 * night colour in night mode, otherwise the skin's "com_shelf_bg_view" drawable with ab_shelf_bg
 * as fallback.
 */
package com.tormedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dz.mfxsydb.R;
import com.tormedex.AppConst;
import com.tormedex.utils.SkinUtils;

/**
 * 书架背景 
 * 
 */
public class ComHomeShelfItemBgView extends View {

    public ComHomeShelfItemBgView(Context context) {
        super(context);
        // Setting even a null listener makes the view clickable, so it takes touches without
        // acting on them; the other constructors do the same.
        setOnClickListener(null);
    }

    public ComHomeShelfItemBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(null);
    }

    public ComHomeShelfItemBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(null);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Rechecking on each visible transition picks up a mode or skin switch made while the
        // window was hidden.
        if (visibility == VISIBLE) {
            if (AppConst.isNightMode()) {// 黑色夜间模式
                this.setBackgroundResource(R.color.night_main_bg);
            } else {
                SkinUtils
                        .setSkinBackground(getContext(), this,
                                "com_shelf_bg_view", R.drawable.ab_shelf_bg);
            }
        }
    }
}
