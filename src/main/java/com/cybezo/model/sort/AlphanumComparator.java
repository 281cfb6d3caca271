/*
 * Walks both strings in step. Runs of digits are cut out and compared by compareDigits, and other
 * characters are compared one at a time in lower case. Ties are settled first by which string has
 * characters left, then by plain compareTo.
 */
package com.cybezo.model.sort;

import java.util.Comparator;

/**
 * Natural order of strings: runs of digits compare by their value, everything else by character
 * ignoring case, so "Item 2" comes before "item 10". null comes first.
 */
public class AlphanumComparator implements Comparator<String> {
    @Override
    public int compare(String s1, String s2) {
        if (s1 == null || s2 == null) {
            // Both null gives 0, only s1 null gives -1, only s2 null gives 1.
            return s1 == null ? (s2 == null ? 0 : -1) : 1;
        }
        int i = 0;
        int j = 0;
        int n1 = s1.length();
        int n2 = s2.length();
        while (i < n1 && j < n2) {
            char c1 = s1.charAt(i);
            char c2 = s2.charAt(j);
            // Only when both are digits; a digit against a letter compares as characters, so "1"
            // sorts before "a".
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                int start1 = i;
                int start2 = j;
                while (i < n1 && Character.isDigit(s1.charAt(i))) i++;
                while (j < n2 && Character.isDigit(s2.charAt(j))) j++;
                // The digit runs may differ in length, so i and j have moved independently past
                // them.
                int result = compareDigits(s1.substring(start1, i), s2.substring(start2, j));
                if (result != 0)
                    return result;
            } else {
                int result = Character.compare(Character.toLowerCase(c1), Character.toLowerCase(c2));
                if (result != 0)
                    return result;
                i++;
                j++;
            }
        }
        // One string ran out first and the longer one is larger: "file" before "file2".
        if (i < n1 || j < n2)
            return i < n1 ? 1 : -1;
        // Reached only on a case-insensitive tie such as "File" and "file": 'F' is below 'f', so
        // the capitalised one comes first.
        return s1.compareTo(s2);
    }

    private static int compareDigits(String d1, String d2) {
        String a = stripZeros(d1);
        String b = stripZeros(d2);
        // With leading zeros gone, a longer run is a larger number: "9" before "10". No parsing is
        // done, so long runs cannot overflow.
        if (a.length() != b.length())
            return a.length() < b.length() ? -1 : 1;
        int result = a.compareTo(b);
        if (result != 0)
            return result;
        // Equal values order by raw length, so "1" comes before "01".
        return d1.length() < d2.length() ? -1 : (d1.length() == d2.length() ? 0 : 1);
    }

    private static String stripZeros(String digits) {
        int k = 0;
        while (k < digits.length() - 1 && digits.charAt(k) == '0') k++;
        return digits.substring(k);
    }
}
