package com.cybezo.ext.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Finds the variant of an asset made for a language. A variant lives in a folder named after the
 * locale, e.g. "zh-CN/aboutlogo.png" beside the default "aboutlogo.png".
 */
public final class AssetUtils {

    private AssetUtils() {
    }

    /**
     * The path of assetPath for locale ("zh-CN" or "en"): the "zh-CN/" variant when it exists,
     * else the "zh/" variant, else assetPath itself. The result is relative to the assets folder.
     */
    public static String resolveAssetPath(Context context, String assetPath, String locale) {
        if (!TextUtils.isEmpty(locale)) {
            String candidate = locale + "/" + assetPath;
            if (assetExists(context, candidate)) {
                return candidate;
            }
            int dash = locale.indexOf('-');
            if (dash > 0) {
                candidate = locale.substring(0, dash) + "/" + assetPath;
                if (assetExists(context, candidate)) {
                    return candidate;
                }
            }
        }
        return assetPath;
    }

    private static boolean assetExists(Context context, String path) {
        InputStream input = null;
        try {
            input = context.getAssets().open(path);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
