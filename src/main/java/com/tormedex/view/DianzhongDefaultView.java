package com.tormedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dz.mfxsydb.R;

/**
 * The placeholder a list shows when it has nothing (no network, no books): the tip and the one
 * action button are its children in the layout; the button has the id default_view_oper.
 */
public class DianzhongDefaultView extends LinearLayout {

    public DianzhongDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOperClickListener(View.OnClickListener listener) {
        // The button is looked up on each call, so call this only once the layout's children
        // exist.
        findViewById(R.id.default_view_oper).setOnClickListener(listener);
    }
}
