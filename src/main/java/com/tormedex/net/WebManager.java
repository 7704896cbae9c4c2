package com.tormedex.net;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tormedex.utils.ShareUtil;

/**
 * Sets up a WebView for the app's task pages: JavaScript and page storage on, and the page's
 * bridge "dzbook", whose share(url, title, desc) shares through the apps that take shared text
 * (the share's result comes back as the WeChat callback broadcast).
 */
public class WebManager {

    private static final String BRIDGE = "dzbook";

    private final Activity activity;
    private WebView webView;

    public WebManager(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void init() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Added before any page loads, since a page sees a bridge only from its next load on.
        webView.addJavascriptInterface(new Bridge(), BRIDGE);
    }

    /**
     * Can be called twice; the second call does nothing because webView is null after the first.
     */
    public void destory() {
        if (webView == null) {
            return;
        }
        webView.removeJavascriptInterface(BRIDGE);
        webView.stopLoading();
        // The WebView leaves its parent before destroy, as a WebView must be out of the view tree
        // when destroyed.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
        webView = null;
    }

    /** What the page calls; JavaScript calls come on a background thread. */
    class Bridge {
        @JavascriptInterface
        public void share(final String url, final String title, final String desc) {
            // ShareUtil shows UI, so the call moves to the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareUtil.share(activity, 1, url, title, desc, null);
                }
            });
        }
    }
}
