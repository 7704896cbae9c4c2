package com.tormedex;

/**
 * Base of the loading screens with a see-through window.
 */
public abstract class AbsTransparencyLoadActivity extends AbsLoadActivity {

    /**
     * Closes the base's loading dialog. These screens show their tasks' progress in a view of
     * their own, so the base holds no dialog and there is nothing to close.
     */
    public void dissMissDialog() {
    }
}
