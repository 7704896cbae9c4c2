package imagecache;

import com.dalreren.utils.Md5Util;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Names each cached image file by the MD5 of its URL.
 */
public class CacheNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        try {
            // The same URL always maps to the same name, so the cached file is found again.
            return Md5Util.getMD5Str(imageUri);
        } catch (Exception e) {
            // If MD5 fails, the string hash is used instead, and different URLs may then share a
            // name.
            return String.valueOf(imageUri.hashCode());
        }
    }
}
