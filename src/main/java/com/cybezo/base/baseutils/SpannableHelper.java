package com.cybezo.base.baseutils;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Coloured parts of a text: either a given substring, or the hits the search server marks with
 * &lt;em&gt;...&lt;/em&gt; in highlighted fields.
 */
public class SpannableHelper {
    /**
     * The theme blue, #5a8dff.
     */
    public static final int HIGHLIGHT_COLOR = 0xFF5A8DFF;

    private static final String HIT_START = "<em>";
    private static final String HIT_END = "</em>";

    private SpannableHelper() {
    }

    /**
     * Removes the hit marks and colours what they enclosed, e.g. "a&lt;em&gt;bc&lt;/em&gt;d" gives
     * "abcd" with "bc" coloured. An unclosed mark colours up to the end; null gives "".
     */
    public static CharSequence fromHighlight(String marked) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (marked == null) {
            return builder;
        }
        int position = 0;
        while (position < marked.length()) {
            int start = marked.indexOf(HIT_START, position);
            if (start < 0) {
                builder.append(marked.substring(position));
                break;
            }
            builder.append(marked.substring(position, start));
            int hitFrom = start + HIT_START.length();
            int end = marked.indexOf(HIT_END, hitFrom);
            String hit = end < 0 ? marked.substring(hitFrom) : marked.substring(hitFrom, end);
            int spanStart = builder.length();
            builder.append(hit);
            builder.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), spanStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            position = end < 0 ? marked.length() : end + HIT_END.length();
        }
        return builder;
    }

    public static void setHighlightText(TextView textView, String marked) {
        textView.setText(fromHighlight(marked));
    }

    /**
     * Colours the first occurrence of target inside text; without one the text stays plain.
     */
    public static CharSequence highlight(String text, String target, int color) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (text != null && !TextUtils.isEmpty(target)) {
            int start = text.indexOf(target);
            if (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public static void setHighlightText(TextView textView, String target, String text, int color) {
        textView.setText(highlight(text, target, color));
    }
}
