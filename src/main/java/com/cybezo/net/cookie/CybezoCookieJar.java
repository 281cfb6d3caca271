/*
 * Keeps CybezoOkHttpClient's cookies in one list guarded by the object's lock, holding at most one
 * cookie per name, domain and path. init remembers the application context and loads the saved
 * cookies; until a context is known, persist does nothing and cookies stay in memory only. Each
 * store path (saveFromResponse, loadForRequest, clear) drops expired cookies first and rewrites
 * the saved JSON list of persistent cookies when that list may have changed. StoredCookie is the
 * Gson form of one cookie and rebuilds it through Cookie.Builder.
 */
package com.cybezo.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The cookie store of CybezoOkHttpClient. Cookies live in memory; the persistent ones (those with
 * an expiry) are also written to the "cybezo_cookies" preferences once init has run, and read
 * back by init on the next launch. A cookie replaces a stored one of the same name, domain and
 * path; expired cookies are dropped.
 */
public class CybezoCookieJar implements CookieJar {
    private static final String PREFS_NAME = "cybezo_cookies";
    private static final String KEY_COOKIES = "cookies";
    private static final Gson gson = new Gson();

    private final List<Cookie> cookies = new ArrayList<>();
    private Context context;

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        String saved = prefs(this.context).getString(KEY_COOKIES, null);
        if (saved == null) {
            return;
        }
        List<StoredCookie> stored = gson.fromJson(saved, new TypeToken<List<StoredCookie>>() {
        }.getType());
        if (stored == null) {
            return;
        }
        // Entries go through replace one by one, so a later entry with the same name, domain and
        // path wins.
        for (StoredCookie storedCookie : stored) {
            try {
                Cookie cookie = storedCookie.toCookie();
                if (cookie != null) {
                    replace(cookie);
                }
            } catch (IllegalArgumentException e) {
                // a damaged entry is skipped; the others still load
            }
        }
        // Cookies that expired while the app was closed leave memory here, but storage is only
        // rewritten at the next persist.
        removeExpired();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        boolean persistentChanged = false;
        for (Cookie cookie : received) {
            // Checked before replace removes the old entry: a session cookie overwriting a
            // persistent one still changes what is stored.
            persistentChanged |= cookie.persistent() || replacesPersistent(cookie);
            replace(cookie);
        }
        // removeExpired is the left operand so it always runs; swapping the operands would skip it
        // whenever persistentChanged is true.
        if (removeExpired() || persistentChanged) {
            persist();
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        // Expiry is checked on every request so an expired cookie is never sent.
        if (removeExpired()) {
            persist();
        }
        List<Cookie> matching = new ArrayList<>();
        for (Cookie cookie : cookies) {
            // Cookie.matches compares domain, path and the secure flag with the URL.
            if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    /**
     * Removes every cookie, also from storage. A null context falls back to the one given to init.
     */
    public synchronized void clear(Context context) {
        cookies.clear();
        // Lets clear write the empty list even when init never ran; a context already set by init
        // is kept.
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
        persist();
    }

    /**
     * Removes every entry equal in name, domain and path, then appends the new cookie at the end.
     */
    private void replace(Cookie cookie) {
        Iterator<Cookie> iterator = cookies.iterator();
        while (iterator.hasNext()) {
            Cookie old = iterator.next();
            if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                    && old.path().equals(cookie.path())) {
                iterator.remove();
            }
        }
        cookies.add(cookie);
    }

    private boolean replacesPersistent(Cookie cookie) {
        for (Cookie old : cookies) {
            if (old.persistent() && old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                    && old.path().equals(cookie.path())) {
                return true;
            }
        }
        return false;
    }

    private boolean removeExpired() {
        long now = System.currentTimeMillis();
        boolean removed = false;
        Iterator<Cookie> iterator = cookies.iterator();
        while (iterator.hasNext()) {
            // A cookie expiring exactly now counts as expired; OkHttp gives session cookies the
            // latest possible date, so they never expire here.
            if (iterator.next().expiresAt() <= now) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    private void persist() {
        if (context == null) {
            return;
        }
        List<StoredCookie> stored = new ArrayList<>();
        for (Cookie cookie : cookies) {
            // Session cookies are not written, so they end with the process; apply saves in the
            // background.
            if (cookie.persistent()) {
                stored.add(new StoredCookie(cookie));
            }
        }
        prefs(context).edit().putString(KEY_COOKIES, gson.toJson(stored)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored form of a persistent cookie.
     */
    private static class StoredCookie {
        String name;
        String value;
        long expiresAt;
        String domain;
        String path;
        boolean secure;
        boolean httpOnly;
        boolean hostOnly;

        StoredCookie(Cookie cookie) {
            name = cookie.name();
            value = cookie.value();
            expiresAt = cookie.expiresAt();
            domain = cookie.domain();
            path = cookie.path();
            secure = cookie.secure();
            httpOnly = cookie.httpOnly();
            hostOnly = cookie.hostOnly();
        }

        Cookie toCookie() {
            // init skips an entry without name, value or domain; a missing path becomes "/".
            if (name == null || value == null || domain == null) {
                return null;
            }
            Cookie.Builder builder = new Cookie.Builder().name(name).value(value).expiresAt(expiresAt)
                    .path(path == null ? "/" : path);
            // hostOnly restores whether the cookie matches only its exact host or also its
            // subdomains.
            if (hostOnly) {
                builder.hostOnlyDomain(domain);
            } else {
                builder.domain(domain);
            }
            if (secure) builder.secure();
            if (httpOnly) builder.httpOnly();
            return builder.build();
        }
    }
}
