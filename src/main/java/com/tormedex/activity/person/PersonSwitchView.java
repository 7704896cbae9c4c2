/*
 * Builds a horizontal settings row in code, centred vertically: an icon, a title that takes the
 * spare width, and a ToggleButton at the end. Callers set the title and icon visibility, set the
 * switch with openSwitch or closedSwitch, and hear the user's taps through the listener handed on
 * to the toggle.
 */
package com.tormedex.activity.person;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.utils.DensityUtil;

/**
 * A settings row: an icon, a title and a switch.
 */
public class PersonSwitchView extends LinearLayout {

    private final ImageView icon;
    private final TextView title;
    private final ToggleButton toggle;

    public PersonSwitchView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtil.dip2px(context, 12);
        // Top and bottom get half of the side padding by integer division, so a pad of 25 px gives
        // 12 px vertically.
        setPadding(pad, pad / 2, pad, pad / 2);
        icon = new ImageView(context);
        addView(icon);
        title = new TextView(context);
        title.setTextColor(getResources().getColor(R.color.shelf_book_name_text));
        title.setTextSize(15);
        // Width 0 with weight 1 gives the title all the width the icon and toggle leave, which
        // keeps the toggle at the row's right end.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        toggle = new ToggleButton(context);
        addView(toggle);
    }

    public void setIconVisible(int visibility) {
        icon.setVisibility(visibility);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * setChecked does not pass through the toggle() override, so the listener is not told; only
     * taps reach it.
     */
    public void openSwitch() {
        toggle.setChecked(true);
    }

    public void closedSwitch() {
        toggle.setChecked(false);
    }

    public void setOnToggleChanged(ToggleButton.OnToggleChanged listener) {
        toggle.setOnToggleChanged(listener);
    }
}
