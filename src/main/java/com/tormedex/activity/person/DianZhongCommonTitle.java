/*
 * A reusable title bar that inflates its own layout and exposes setters for the title text and the
 * back button's click.
 */
package com.tormedex.activity.person;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dz.mfxsydb.R;

/**
 * A screen's title bar: back on the left, the title in the middle.
 */
public class DianZhongCommonTitle extends RelativeLayout {

    private final TextView title;
    private final View back;

    public DianZhongCommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes this view the parent of the layout, which is why
        // the findViewById calls below find the title and back views.
        LayoutInflater.from(context).inflate(R.layout.view_common_title, this, true);
        title = (TextView) findViewById(R.id.tv_common_title);
        back = findViewById(R.id.btn_back);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        back.setOnClickListener(listener);
    }
}
