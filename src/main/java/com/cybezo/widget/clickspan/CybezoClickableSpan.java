package com.cybezo.widget.clickspan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable part of a text, drawn in a color without underline, that carries data (e.g. the
 * users a "and 3 more" label stands for) to its click listener. The TextView needs a
 * LinkMovementMethod for the click to arrive.
 *
 * @param <T> the type of the data
 */
public class CybezoClickableSpan<T> extends ClickableSpan {

    /**
     * The span was tapped.
     */
    public interface OnSpanClickListener<T> {
        void onSpanClick(T data);
    }

    private final T data;
    private final int color;
    private OnSpanClickListener<T> listener;

    public CybezoClickableSpan(T data, int color) {
        this.data = data;
        this.color = color;
    }

    public void setOnSpanClickListener(OnSpanClickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onSpanClick(data);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
