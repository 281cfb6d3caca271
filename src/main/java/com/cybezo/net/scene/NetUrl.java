package com.cybezo.net.scene;

import android.text.TextUtils;

/**
 * Joins a base URL and path segments with exactly one "/" between them. A trailing "/" of the base
 * is kept only when nothing is appended, so "https://host/" plus "api" gives "https://host/api".
 */
public class NetUrl {
    private final StringBuilder url;

    public NetUrl(String baseUrl) {
        url = new StringBuilder(baseUrl == null ? "" : baseUrl);
    }

    /**
     * An empty path is ignored. Leading and trailing slashes of the path are dropped, so "/a/b/"
     * and "a/b" append the same segments.
     */
    public NetUrl appendPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return this;
        }
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') start++;
        while (end > start && path.charAt(end - 1) == '/') end--;
        if (start == end) {
            return this;
        }
        while (url.length() > 0 && url.charAt(url.length() - 1) == '/') {
            url.setLength(url.length() - 1);
        }
        if (url.length() > 0) {
            url.append('/');
        }
        url.append(path, start, end);
        return this;
    }

    public String build() {
        return url.toString();
    }

    @Override
    public String toString() {
        return build();
    }
}
