package com.tormedex.utils;

import java.io.File;

/**
 * Files of the app on storage.
 */
public class FileUtils {

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static void deleteFile(String absolutePath) {
        delete(new File(absolutePath));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
