/* Replaces the iss image loader's shrunk singleton name (library not available); the same loader as ImageLoader. */
package com.iss.imageloader.core;

import android.widget.ImageView;

public class d_2 {

    private static final d_2 instance = new d_2();

    /** ImageLoader.getInstance(). */
    public static d_2 a() {
        return instance;
    }

    /** ImageLoader.displayImage(String, ImageView). */
    public void a(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
