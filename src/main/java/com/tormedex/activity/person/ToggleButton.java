package com.tormedex.activity.person;

import android.content.Context;

/**
 * An on/off switch that tells its listener only of the user's taps, not of setChecked.
 */
public class ToggleButton extends android.widget.ToggleButton {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        super(context);
        setTextOn("开");
        setTextOff("关");
        setChecked(false);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    /**
     * A click reaches toggle() while setChecked skips it, so the listener hears taps with the new
     * state but not state set in code.
     */
    @Override
    public void toggle() {
        super.toggle();
        if (listener != null) {
            listener.onToggle(isChecked());
        }
    }
}
