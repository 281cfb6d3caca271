package com.cybezo.ext.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Calculations on values: hash parts, hex decoding, list intersection and array conversion.
 */
public final class CalUtils {

    private CalUtils() {
    }

    /**
     * The same value as Long.hashCode: the two halves xor-ed.
     */
    public static int hashLong(long value) {
        return (int) (value ^ (value >>> 32));
    }

    /**
     * The same value as Boolean.hashCode: 1231 for true, 1237 for false.
     */
    public static int hashBoolean(boolean value) {
        return value ? 1231 : 1237;
    }

    /**
     * Decodes a string of hex pairs, upper or lower case, e.g. "0aFF" gives {0x0a, 0xff}.
     *
     * @throws IllegalArgumentException for an odd length or a character that is not hex
     */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("hex string has an odd length: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex digit at " + (2 * i) + " in " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * A new list with the items of first that second also holds (by equals), in first's order.
     * Empty when either list is null.
     */
    public static <T> List<T> intersect(List<T> first, List<T> second) {
        List<T> result = new ArrayList<T>();
        if (first == null || second == null) {
            return result;
        }
        for (T item : first) {
            if (second.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Unboxes each value; a null entry becomes 0.
     */
    public static long[] toLongArray(Long[] values) {
        long[] result = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i] == null ? 0 : values[i];
        }
        return result;
    }
}
