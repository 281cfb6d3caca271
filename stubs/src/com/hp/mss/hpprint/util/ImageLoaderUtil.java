// A plain stand-in for the HP Mobile Print SDK (com.hp.mss.hpprint), not the SDK itself.
package com.hp.mss.hpprint.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns the sources of an image asset (resource, URL, bitmap) into a file in the cache directory
 * "hpprint", and decodes those files. Each method returns null when the image can't be stored.
 */
public class ImageLoaderUtil {
    private static final String TAG = "ImageLoaderUtil";
    private static final String DIRECTORY = "hpprint";

    public static String getResourceImagePath(Context context, int resId, String name) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            Log.e(TAG, "resource " + resId + " is not an image");
            return null;
        }
        try {
            return getBitmapPath(context, bitmap, name);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * A local path or file: URI is used as it is; any other URL is downloaded (on the calling
     * thread) into a file named by the URL's MD5, which later calls reuse.
     */
    public static String getImagePath(Context context, String imageUrl) {
        Uri uri = Uri.parse(imageUrl);
        if (uri.getScheme() == null) {
            return imageUrl;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File target = new File(directory(context), md5(imageUrl));
        if (target.isFile()) {
            return target.getAbsolutePath();
        }
        File part = new File(target.getAbsolutePath() + ".part");
        try {
            InputStream in = new URL(imageUrl).openStream();
            try {
                copy(in, new FileOutputStream(part));
            } finally {
                in.close();
            }
            if (!part.renameTo(target)) {
                throw new IOException("can't move " + part + " to " + target);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "can't load " + imageUrl, e);
            part.delete();
            return null;
        }
    }

    public static String getBitmapPath(Context context, Bitmap bitmap, String name) {
        File target = new File(directory(context), name + ".png");
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("can't encode the bitmap");
                }
            } finally {
                out.close();
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "can't store " + target, e);
            return null;
        }
    }

    public static Bitmap getBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    private static File directory(Context context) {
        File directory = new File(context.getCacheDir(), DIRECTORY);
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
        return directory;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
