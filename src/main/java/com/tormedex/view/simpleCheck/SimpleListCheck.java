package com.tormedex.view.simpleCheck;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dz.mfxsydb.R;

/**
 * A list row with a text and a check mark on its right; a tap flips the mark and tells the
 * listener.
 */
public class SimpleListCheck extends TextView implements View.OnClickListener {

    public interface OnChangeListener {
        void onChange(boolean isChecked);
    }

    private boolean checked;
    private OnChangeListener listener;

    public SimpleListCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(this);
        // The initial mark is set without notifying; no listener can be set yet.
        setChecked(false, false);
    }

    /**
     * Sets the mark; the listener hears of it only with notify.
     */
    public void setChecked(boolean checked, boolean notify) {
        this.checked = checked;
        // The mark goes in the right slot and clears any other compound drawables set in the
        // layout.
        setCompoundDrawablesWithIntrinsicBounds(0, 0,
                checked ? R.drawable.dz_charge_auto_order_checked : R.drawable.dz_charge_auto_order_uncheck, 0);
        // This notifies even when the state didn't change.
        if (notify && listener != null) {
            listener.onChange(checked);
        }
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A tap always notifies.
        setChecked(!checked, true);
    }
}
