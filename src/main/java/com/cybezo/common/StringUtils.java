package com.cybezo.common;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * Null-safe: two nulls are equal, a null and a string are not.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Replaces the characters from start (inclusive) to end (exclusive) with replacement, e.g.
     * "13812345678" with "****", 3, 7 gives "138****5678". The range is clipped to the string, so a
     * string no longer than start comes back unchanged; null gives null.
     */
    public static String replaceRange(String text, String replacement, int start, int end) {
        if (text == null) {
            return null;
        }
        int from = Math.max(0, start);
        int to = Math.min(text.length(), end);
        if (from >= text.length() || from >= to) {
            return text;
        }
        return text.substring(0, from) + (replacement == null ? "" : replacement) + text.substring(to);
    }
}
