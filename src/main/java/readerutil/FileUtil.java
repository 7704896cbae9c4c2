package readerutil;

import java.io.File;

/** File helpers of the reader's tasks. */
public class FileUtil {
    /** Deletes the file if it is there. */
    public static void deleteFile(File f) {
        // A null or missing file is not an error; only a failed delete is logged.
        if (f != null && f.exists() && !f.delete()) {
            util.Logger.logError("could not delete " + f);
        }
    }
}
