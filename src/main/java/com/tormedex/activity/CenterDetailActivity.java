/*
 * Loads one URL into a WebView that uses the cache client, after adding any priMap entries to the
 * URL's query string. The title falls back to a default string when the extra is empty, and
 * nothing is loaded when the url is empty. The WebView is destroyed in onDestroy.
 */
package com.tormedex.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.AbsLoadActivity;

import java.util.HashMap;
import java.util.Map;

import web.cache.CacheWebViewClient;

/**
 * A web page of the app, opened with the extras "url", "notiTitle" (the title; a default when
 * absent) and "priMap" (parameters added to the page's query). The page and its files go through
 * the page cache.
 */
public class CenterDetailActivity extends AbsLoadActivity {

    private TextView titleView;
    private TextView backView;
    private WebView webView;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_detail);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_center_title);
        backView = (TextView) findViewById(R.id.tv_center_back);
        webView = (WebView) findViewById(R.id.wv_center);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        String title = getIntent().getStringExtra("notiTitle");
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.center_default_title) : title);
        // Set before loadUrl so the first request already goes through it.
        webView.setWebViewClient(new CacheWebViewClient(this, true));
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HashMap<String, String> priMap = (HashMap<String, String>) getIntent().getSerializableExtra("priMap");
        if (priMap != null && !priMap.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : priMap.entrySet()) {
                // Entries are appended, not replaced, so a key already in the url appears twice; a
                // null value becomes empty, e.g. {uid=null} adds "uid=".
                builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            url = builder.build().toString();
        }
        webView.loadUrl(url);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super so the page stops loading while the activity is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
