package imagecache;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

/**
 * Finds an image address's file in the image loader's disk cache.
 */
public class ImageFileUtil {

    public static File findInCache(String uri, DiskCache diskCache) {
        return DiskCacheUtils.findInCache(uri, diskCache);
    }
}
