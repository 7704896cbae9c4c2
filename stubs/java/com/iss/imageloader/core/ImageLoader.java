/* Replaces the iss image loader (library not available); hands on to Universal Image Loader. */
package com.iss.imageloader.core;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoader {

    private static volatile ImageLoader instance;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    private static com.nostra13.universalimageloader.core.ImageLoader uil() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public void init(ImageLoaderConfiguration configuration) {
        uil().init(configuration.getConfig());
    }

    public void displayImage(String uri, ImageView imageView) {
        uil().displayImage(uri, imageView);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        uil().displayImage(uri, imageView, options);
    }

    /** Disk cache. */
    public DiskCache e() {
        return uil().getDiskCache();
    }

    public android.graphics.Bitmap loadImageSync(String uri) {
        return uil().loadImageSync(uri);
    }
}
