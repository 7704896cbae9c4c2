package com.tormedex.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/** Shares a page through the apps that take shared text. */
public class ShareUtil {

    /**
     * Offers title, description and url to the chooser; type and image are what the share
     * platforms take, which plain text shares leave out.
     */
    public static void share(Activity activity, int type, String url, String title, String desc, Bitmap image) {
        Intent send = new Intent(Intent.ACTION_SEND);
        // The text is plain only, so the image never travels with it.
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // A null desc or url shows as "null" in the shared text.
        send.putExtra(Intent.EXTRA_TEXT, desc + " " + url);
        // The chooser asks for the app each time, and the title also heads it.
        activity.startActivity(Intent.createChooser(send, title));
    }
}
