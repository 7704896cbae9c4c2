package com.tormedex.activity;

import android.app.Activity;

/**
 * A book's page, opened with the extra "bookId".
 */
public class BookDetailActivity extends Activity {
}
