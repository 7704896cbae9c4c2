/*
 * Shows a pressed state on an image view's background: each change of drawable state tints the
 * background with the mask colour while pressed and clears the tint otherwise, and a colour of 0
 * turns this off.
 */
package com.tormedex.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that, when built with a mask colour, covers its background with that colour
 * while pressed.
 */
public class DzImageView extends ImageView {

    /**
     * Stays 0 unless the colour constructor sets it, so views built from XML get no mask.
     */
    private int pressedMaskColor;

    public DzImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DzImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DzImageView(Context context, int pressedMaskColor) {
        super(context);
        this.pressedMaskColor = pressedMaskColor;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable background = getBackground();
        if (pressedMaskColor == 0 || background == null) {
            return;
        }
        if (isPressed()) {
            // mutate keeps the tint off other views that share this drawable's state.
            background.mutate().setColorFilter(pressedMaskColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            background.clearColorFilter();
        }
    }
}
