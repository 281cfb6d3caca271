package com.garvonix.aop.utils;

/**
 * Checks on the values read from the annotations.
 */
public final class PreconditionUtils {

    private PreconditionUtils() {
    }

    /**
     * False for null, "" and a string of whitespace only.
     */
    public static boolean isNotBlank(String value) {
        return value != null && value.trim().length() > 0;
    }
}
