package com.cybezo.ext.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small conversions used by the pages: sizes, numbers, dates and names.
 */
public final class Utils {

    /**
     * The characters a file or folder name may not hold: \ / ? : * " > < |
     */
    private static final String RESERVED_NAME_CHARACTERS = "\\/?:*\"><|";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private Utils() {
    }

    /**
     * A negative size, which the server sends for "no limit", gives fallback; any other size is
     * formatted like SystemHelper.formatFileSize.
     */
    public static String formatSize(long size, String fallback) {
        return size < 0 ? fallback : SystemHelper.formatFileSize(size);
    }

    /**
     * The same for a size sent as a string; an empty or unreadable string counts as 0.
     */
    public static String formatSize(String size, String fallback) {
        return formatSize(toLong(size), fallback);
    }

    /**
     * 0 for null, empty or non-numeric text. Surrounding spaces are ignored.
     */
    public static long toLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Local time as "yyyy-MM-dd HH:mm".
     */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A server time in seconds as a Date.
     */
    public static Date toDate(long seconds) {
        return new Date(seconds * 1000L);
    }

    /**
     * True when date lies before the current time; false for null.
     */
    public static boolean isBeforeNow(Date date) {
        return date != null && date.getTime() < System.currentTimeMillis();
    }

    /**
     * The time in milliseconds days days from now; a negative count lies in the past.
     */
    public static long getTimeAfterDays(int days) {
        return System.currentTimeMillis() + days * DAY_MILLIS;
    }

    /**
     * False for an empty name and for one that holds any of \ / ? : * " > < |
     */
    public static boolean isValidName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (RESERVED_NAME_CHARACTERS.indexOf(name.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * isValidName, and besides no control characters, no leading or trailing spaces and not a
     * name made only of dots (such as "." or "..").
     */
    public static boolean isValidNameStrict(String name) {
        if (!isValidName(name)) {
            return false;
        }
        if (!name.equals(name.trim())) {
            return false;
        }
        boolean onlyDots = true;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isISOControl(c)) {
                return false;
            }
            if (c != '.') {
                onlyDots = false;
            }
        }
        return !onlyDots;
    }
}
