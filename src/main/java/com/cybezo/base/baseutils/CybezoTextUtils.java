/*
 * Text helpers for input length limits, counting chars, width-based truncation with a suffix, and
 * display names or index letters for departments and users. getFirstLetter writes its result back
 * onto the User, so later calls return the stored letter without a pinyin lookup.
 */
package com.cybezo.base.baseutils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.EditText;

import com.cybezo.model.department.Department;
import com.cybezo.model.user.User;

import net.sourceforge.pinyin4j.PinyinHelper;

public class CybezoTextUtils {
    /**
     * 限制输入字数
     */
    public static void setMaxLength(EditText editText, int length, final String regix) {
        // Replaces all filters already on the EditText with one length filter; regix is not read.
        InputFilter filter = new InputFilter.LengthFilter(length) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Room left equals max minus the text that stays. With max 10, 8 chars present,
                // none selected and "abcd" typed, keep is 2, so "ab" is inserted.
                int keep = getMax() - (dest.length() - (dend - dstart));
                if (keep <= 0) {
                    return "";
                } else if (keep >= end - start) {
                    return null; // keep original
                } else {
                    keep += start;
                    // If the cut would split a surrogate pair, the lone high surrogate is dropped
                    // too; if that leaves nothing, "" rejects the input.
                    if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                        --keep;
                        if (keep == start) {
                            return "";
                        }
                    }
                    return source.subSequence(start, keep);
                }
            }

        };
        editText.setFilters(new InputFilter[]{filter});
    }

    public static int safeLength(String s) {
        // Null and "" both give 0.
        return TextUtils.isEmpty(s) ? 0 : s.length();
    }

    public static int countDoubleByteChars(String str) {
        // Counts each char that does not survive narrowing to byte and widening back, that is
        // every char outside 0x00–0x7F and 0xFF80–0xFFFF; 'a' is not counted and '中' is.
        char[] strArr = str.toCharArray();
        int count = 0;
        for (char ch : strArr) {
            byte b = (byte) ch;
            if ((char) b != ch) {
                ++count;
            }
        }
        return count;
    }

    /**
     * 字符串截断显示
     **/
    public static String ellipsize(String text, float widthLimit, TextPaint textPaint, String replacement) {
        if (text != null && text.length() > 0) {
            if (textPaint.measureText(text) <= widthLimit) {
                return text;
            } else {
                float width = textPaint.measureText(replacement);
                int i = text.length() - 1;
                // Shortens the prefix one char at a time until its width plus the replacement's
                // width fits. The loop starts one char short, so at least the last char is cut,
                // and it stops at i 0, which leaves only the replacement.
                while (textPaint.measureText(text, 0, i) > widthLimit - width && i > 0) {
                    i--;
                }
                String t = text.substring(0, i);
                if (!t.equals(text)) {
                    t += replacement;
                }
                return t;
            }
        } else {
            return text;
        }
    }

    /**
     * The department's own name; without one, the last entry of its ">"-joined path, e.g. "B"
     * for "Root>A>B". Neither gives "".
     */
    public static String getDepartmentName(Department department) {
        String name = department.getName();
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        String path = department.getPath();
        if (!TextUtils.isEmpty(path)) {
            return path.substring(path.lastIndexOf('>') + 1);
        }
        return "";
    }

    public static String getFirstLetter(User user) {
        // A letter already stored on the user is returned as is.
        String first_letter = user.getName_first_letter();
        if (!TextUtils.isEmpty(first_letter)) {
            return first_letter;
        }

        String name = user.getName();
        if (!TextUtils.isEmpty(name)) {
            // The first char's pinyin gives the letter: "张三" gives "zhang1", which becomes "Z". A
            // char with no reading, or an empty name, ends in null.
            String[] py = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
            if (py != null && py.length > 0) {
                first_letter = String.valueOf(py[0].charAt(0));
                first_letter = first_letter.toUpperCase();
                user.setName_first_letter(first_letter);
                return first_letter;
            }
        }
        return null;
    }
}
