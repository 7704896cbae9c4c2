/*
 * An animated expandable list that attaches a SkinHelper and measures its height from all of its
 * rows instead of the parent's height limit.
 */
package com.tormedex.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tormedex.skin.SkinHelper;

public class CustomExpandableListView extends AnimatedExpandableListView {

    SkinHelper skinHelper = null;

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        skinHelper = new SkinHelper(this, attrs);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        skinHelper = new SkinHelper(this, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits within a MeasureSpec's 30 size bits; with AT_MOST the list
        // measures every row up to that size, so its height becomes the full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
