package web.cache;

import java.io.File;

/**
 * A cached page file with the validators its server sent (either may be "").
 */
public class CacheEntry {

    public final File file;
    /**
     * Either value may be ""; check with isEmpty before sending it as a validator.
     */
    public final String lastModified;
    public final String eTag;

    public CacheEntry(File file, String lastModified, String eTag) {
        this.file = file;
        this.lastModified = lastModified;
        this.eTag = eTag;
    }
}
