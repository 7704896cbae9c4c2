package com.tormedex.activity;

import android.os.Bundle;

import com.tormedex.net.TaskUrls;

/**
 * A page of the app's own by its extra "type" ("type_help": the beginner's help), titled by the
 * extra "title"; shown as CenterDetailActivity shows a page.
 */
public class H5WebActivity extends CenterDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are written before super.onCreate so CenterDetailActivity finds them when it
        // reads the intent. "title" replaces any "notiTitle".
        if ("type_help".equals(getIntent().getStringExtra("type"))) {
            getIntent().putExtra("url", TaskUrls.getHelpUrl());
        }
        getIntent().putExtra("notiTitle", getIntent().getStringExtra("title"));
        super.onCreate(savedInstanceState);
    }
}
