package com.cybezo.cv.tools;

import android.content.Context;
import android.text.TextUtils;

import com.cybezo.cv.DocumentScan;

import java.io.File;

/**
 * Folders of the document scanner. Everything lies under DocumentScan.savePath, or the app's
 * cache folder before the scanner was set up: "cache" holds photos and page images of the scan
 * going on, "output" the documents made from them.
 */
public final class FileUtils {

    private FileUtils() {
    }

    private static String root(Context context) {
        if (!TextUtils.isEmpty(DocumentScan.savePath)) {
            return DocumentScan.savePath;
        }
        return new File(context.getCacheDir(), "document_scan").getAbsolutePath();
    }

    private static String ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Photos and page images of the current scan; deleted when the scanner page closes.
     */
    public static String getScanCacheDir(Context context) {
        return ensure(new File(root(context), "cache"));
    }

    /**
     * The output folder, or a folder below it, e.g. ("pdf") for the made documents.
     */
    public static String getScanOutputDir(Context context, String... subDirs) {
        File dir = new File(root(context), "output");
        if (subDirs != null) {
            for (String sub : subDirs) {
                dir = new File(dir, sub);
            }
        }
        return ensure(dir);
    }

    /**
     * Deletes the folder with everything in it; a missing folder is nothing to do.
     */
    public static boolean deleteDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
