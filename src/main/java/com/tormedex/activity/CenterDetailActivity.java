package com.tormedex.activity;

import android.app.Activity;

/**
 * A web page of the app, opened with the extras "url", "notiTitle" and "priMap".
 */
public class CenterDetailActivity extends Activity {
}
