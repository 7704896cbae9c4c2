package com.tormedex.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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

    /**
     * Children are deleted first, because File.delete fails on a non-empty folder. Failed deletes
     * are not reported.
     */
    private static void delete(File file) {
        // This is null for a plain file or a folder that can't be listed; then only the delete
        // itself is tried.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The file in the app's cache folder under that name (it may not exist yet).
     */
    public static File getCacheFile(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    /**
     * Writes the body to the file, replacing what it held; the content type is kept by the caller.
     */
    public static void saveFile(String contentType, File file, byte[] body) throws IOException {
        // This truncates an existing file and throws when its folder is missing.
        FileOutputStream out = new FileOutputStream(file);
        try {
            // A null body leaves an empty file.
            out.write(body == null ? new byte[0] : body);
        } finally {
            out.close();
        }
    }

    /**
     * The file's text (UTF-8, as the chapter service writes it).
     */
    public static String readFile(String path) throws IOException {
        // The stream is closed even when reading throws.
        java.io.InputStream in = new java.io.FileInputStream(path);
        try {
            return com.tormedex.lib.utils.HtmlUtils.readString(in);
        } finally {
            in.close();
        }
    }
}
