package com.tormedex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormedex.event.EventBusUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The book cover that opens over the screen when a book is tapped. When the animation ends it
 * sends its event, with the given bundle, to the given tag.
 */
public class BookView extends ImageView {

    /**
     * The duration is in milliseconds.
     */
    private static final long DURATION = 400;

    /**
     * An AtomicBoolean lets the caller test and clear the flag in one step with compareAndSet.
     */
    private final AtomicBoolean openState = new AtomicBoolean(false);

    public BookView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * True from the end of an open animation until the caller clears it.
     */
    public AtomicBoolean getOpenState() {
        return openState;
    }

    /**
     * Grows a copy of the cover to fill the screen; false when the cover isn't on screen, so
     * nothing starts.
     */
    public boolean startOpenAnimation(ImageView cover, final int event, final String tag, final Bundle bundle,
                                      String bookId) {
        Drawable picture = cover == null ? null : cover.getDrawable();
        // A cover with no drawable, a cover not attached to a window, or a context that isn't an
        // Activity starts nothing.
        if (picture == null || cover.getWindowToken() == null || !(getContext() instanceof Activity)) {
            return false;
        }
        final ViewGroup content = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
        // A view can have only one parent, and addView throws otherwise, so a view left by an
        // earlier run is detached first.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        cover.getLocationInWindow(at);
        content.getLocationInWindow(origin);
        // A new drawable from the constant state keeps the copy's bounds apart from the cover's.
        // Without a constant state the same drawable is shared.
        setImageDrawable(picture.getConstantState() == null ? picture : picture.getConstantState().newDrawable());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cover.getWidth(), cover.getHeight());
        // The margins are the cover's offset inside the content view. A cover at (300, 500) in the
        // window with content at (0, 75) gives margins 300 and 425.
        params.leftMargin = at[0] - origin[0];
        params.topMargin = at[1] - origin[1];
        content.addView(this, params);
        // With the pivot at the top-left, translating by minus the margins moves the corner to the
        // content's origin while the scale fills it.
        setPivotX(0);
        setPivotY(0);
        // With content 1080 wide and a cover 216 wide the scale is 5.0. Math.max(1, …) avoids
        // dividing by zero for a cover of no size.
        animate().translationX(-params.leftMargin).translationY(-params.topMargin)
                .scaleX(content.getWidth() / (float) Math.max(1, cover.getWidth()))
                .scaleY(content.getHeight() / (float) Math.max(1, cover.getHeight()))
                .setDuration(DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is set before the event is sent, so a receiver already sees it
                        // true. The view is then removed and reset so it can be used again.
                        openState.set(true);
                        content.removeView(BookView.this);
                        setScaleX(1);
                        setScaleY(1);
                        setTranslationX(0);
                        setTranslationY(0);
                        EventBusUtils.getInstance().sendMessage(event, tag, bundle);
                    }
                });
        return true;
    }
}
