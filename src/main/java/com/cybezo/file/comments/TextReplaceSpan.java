package com.cybezo.file.comments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Draws a fixed text in place of the characters it covers, so a mention token such as
 * "@[42:Li]" shows as "@Li" while the text itself keeps the token the server expects. The text is
 * drawn in the view's link color when it has one.
 */
public class TextReplaceSpan extends ReplacementSpan {
    /**
     * A mention token: "@[id:name]" for a user, "@[g-id:name]" for a group or department.
     */
    private static final Pattern MENTION = Pattern.compile("@\\[(g-)?(\\d+):(.+?)\\]");

    private final String text;

    public TextReplaceSpan(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence source, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return Math.round(paint.measureText(text));
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence source, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        int color = paint.getColor();
        if (paint instanceof TextPaint && ((TextPaint) paint).linkColor != 0) {
            paint.setColor(((TextPaint) paint).linkColor);
        }
        canvas.drawText(text, x, y, paint);
        paint.setColor(color);
    }

    /**
     * content with every mention token covered by a span showing "@name". Text without tokens
     * comes back unchanged (as a SpannableString); null gives an empty one.
     */
    public static SpannableString withMentions(CharSequence content) {
        SpannableString result = new SpannableString(content == null ? "" : content);
        Matcher m = MENTION.matcher(result);
        while (m.find()) {
            result.setSpan(new TextReplaceSpan("@" + m.group(3)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
