package com.tormedex;

import android.view.MotionEvent;

/**
 * Base of the screens that follow the app's skin. While swipe-back is on, a swipe to the right
 * that starts at the left edge and crosses a third of the screen closes the screen. A QQ share
 * made from the screen reports back through qqShareComplete, qqShareCancel and qqShareError.
 */
public abstract class AbsSkinActivity extends AbsLoadActivity {

    private boolean swipeBackEnable = true;
    private float swipeStartX = -1;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A 24 dp edge in pixels, e.g. 72 px at density 3.
        float edge = 24 * getResources().getDisplayMetrics().density;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A swipe starts only on a down inside the left edge while swipe-back is on; -1 marks
            // no swipe. Moves pass through untouched.
            swipeStartX = swipeBackEnable && ev.getX() < edge ? ev.getX() : -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeStartX >= 0) {
            // Checked again on the up, so turning swipe-back off mid-gesture cancels it. Only
            // rightward x distance counts: on a 1080 px window it must exceed 360 px.
            boolean swiped = swipeBackEnable
                    && ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3f;
            // Reset before finishing, so the next gesture starts fresh.
            swipeStartX = -1;
            if (swiped) {
                finish();
                // The up is consumed, so no view under it takes it as a click.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void qqShareComplete() {
    }

    public void qqShareCancel() {
    }

    public void qqShareError() {
    }
}
