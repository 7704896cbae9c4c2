/*
 * An image view whose background is resolved through SkinUtils each time its window becomes
 * visible, using a skin key and a fallback drawable resource supplied by the three-argument
 * constructor.
 */
package com.tormedex.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tormedex.skin.DzImageView;
import com.tormedex.utils.SkinUtils;

/**
 * 宿主书城item icon
 * 
 */
public class BookStoreTableHostImgView extends DzImageView {
    private Context context;
    private String skinKey;
    private int defaultResId;

    public BookStoreTableHostImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BookStoreTableHostImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Only this constructor sets skinKey and defaultResId; views built from XML reach the skin
     * lookup with a null key and a zero resource id.
     */
    public BookStoreTableHostImgView(Context context, String name, int resId) {
        super(context, -1442840576);
        this.context = context;
        this.defaultResId = resId;
        this.skinKey = name;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hidden and gone windows skip the skin lookup.
        if (visibility == VISIBLE) {
            SkinUtils.setSkinBackground(context, this, skinKey,
                    this.defaultResId);
            // Forces a redraw with the background just applied.
            invalidate();
        }
    }
}
