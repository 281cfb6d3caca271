/*
 * Groups headers with URL path fragments that suppress them; CybezoOkHttpClient's interceptor
 * applies each registered set to outgoing requests, sending dynamic headers even on excluded
 * paths.
 */
package com.cybezo.net;

import android.text.TextUtils;

import java.util.ArrayList;

public class DynamicHeaders {
    public ArrayList<String> excludedPaths = new ArrayList<>();
    public ArrayList<Header> headers = new ArrayList<>();

    public DynamicHeaders() {
    }

    /**
     * Copies both lists but shares the Header objects, so setters on a header affect both sets; a
     * null source yields an empty set.
     */
    public DynamicHeaders(DynamicHeaders headers) {
        if (headers != null) {
            this.excludedPaths.addAll(headers.excludedPaths);
            this.headers.addAll(headers.headers);
        }
    }

    public void addExcludedPath(String path) {
        if (!TextUtils.isEmpty(path) && !excludedPaths.contains(path)) {
            excludedPaths.add(path);
        }
    }

    public void clearExcludedPaths() {
        excludedPaths.clear();
    }

    /**
     * The duplicate check uses Header.equals, so the same name with a new value is added as a
     * second entry.
     */
    public void addHeader(String name, String value) {
        Header header = new Header(name, value);
        if (!headers.contains(header)) {
            headers.add(header);
        }
    }

    public void addHeader(Header header) {
        if (!headers.contains(header)) {
            headers.add(header);
        }
    }

    public void removeHeader(String name) {
        if (TextUtils.isEmpty(name))
            return;
        // Removes every header whose name matches ignoring case; the index advances only when
        // nothing was removed, since a removal shifts the next entry into place.
        for (int index = 0; headers.size() > 0 && index < headers.size(); ) {
            Header header = headers.get(index);
            if (name.equalsIgnoreCase(header.getName())) {
                headers.remove(header);
            } else {
                index++;
            }
        }
    }

    public boolean containsHeader(String name) {
        if (TextUtils.isEmpty(name))
            return false;
        for (Header header : headers) {
            // Case-sensitive, unlike removeHeader.
            if (name.equals(header.getName())) {
                return true;
            }
        }
        return false;
    }

}
