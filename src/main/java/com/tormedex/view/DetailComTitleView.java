/*
 * A title bar RelativeLayout whose height is the status bar height plus a title height. On KitKat
 * and later it reads the status bar height by reflection on the platform's internal dimension
 * class and pads its top by that amount, so the children sit below the status bar. The title
 * height comes from the dz_title_height attribute when given, else from common_top_title_height.
 */
package com.tormedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dz.mfxsydb.R;
import com.tormedex.lib.utils.alog;

import java.lang.reflect.Field;

/**
 * 常用详情 标题
 */
public class DetailComTitleView extends RelativeLayout {

    private Context context;
    private int statusBarHeight = 0;
    private int titleHeight = 0;

    public DetailComTitleView(Context context) {
        super(context);
        init(context, null);
    }

    public DetailComTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Any failure in the reflective lookup is logged and yields 0, so the bar then has no top
     * padding and is only titleHeight tall.
     */
    private int getStatusBarHeight(Context context) {
        int height;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            height = context.getResources().getDimensionPixelSize(resId);
            alog.debug("getStatusBarHeight:" + height);
        } catch (Exception e) {
            alog.error(e);
            height = 0;
        }
        return height;
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = getStatusBarHeight(this.context);
        }
        int titleHeightAttr = -1;

        if (attrs != null) {
            TypedArray typedArray = context
                    .obtainStyledAttributes(attrs, R.styleable.dz_skin);
            int n = typedArray.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = typedArray.getIndex(i);
                if (attr == R.styleable.dz_skin_dz_title_height) {
                    titleHeightAttr = typedArray.getDimensionPixelSize(attr, -1);
                }
            }
            typedArray.recycle();
        }

        // -1 marks the attribute as absent; an explicit 0 is kept, giving a bar only as tall as
        // the status bar.
        if (titleHeightAttr >= 0) {
            titleHeight = titleHeightAttr;
        } else {
            titleHeight = (int) getResources().getDimension(
                    R.dimen.common_top_title_height);
        }
        setPadding(0, statusBarHeight, 0, 0);
        // Lets the framework run this layout's own draw pass, which a ViewGroup skips by default.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is fixed at statusBarHeight + titleHeight whatever the parent's height spec, e.g.
        // 50 + 48 = 98 px; width takes the spec's size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), statusBarHeight + titleHeight);
        // Children are measured again with that exact height, replacing super's pass;
        // measureChildren subtracts the top padding, so a match_parent child gets 98 - 50 = 48 px.
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(statusBarHeight + titleHeight, MeasureSpec.EXACTLY));
    }
}
