package com.cybezo.file.comments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

import com.cybezo.file.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a comment box for mentions. Typing "@" calls onAtInput (the page opens its people
 * picker); setText puts text into the box with its "@[id:name]" tokens shown as "@name"; deleting
 * any part of a shown mention removes the whole token.
 */
public abstract class AtTextWatcher implements TextWatcher {
    /**
     * Int extra of the onAtInput bundle: the index of the typed "@" in the text.
     */
    public static final String KEY_POSITION = "position";

    private final EditText editText;
    private final List<TextReplaceSpan> cutMentions = new ArrayList<>();
    /**
     * Set while this watcher changes the text itself, so those changes are not taken as typing.
     */
    private boolean selfChanging = false;

    public AtTextWatcher(Context context, EditText editText) {
        this.editText = editText;
        // The mention spans draw in the link color.
        editText.setLinkTextColor(ContextCompat.getColor(context, R.color.application_theme_color));
    }

    /**
     * The user typed "@"; bundle holds KEY_POSITION.
     */
    public abstract void onAtInput(Bundle bundle);

    /**
     * Replaces the box's text with text, its mention tokens shown as mentions. The cursor is left
     * to the caller.
     */
    public void setText(String text) {
        selfChanging = true;
        try {
            editText.setText(TextReplaceSpan.withMentions(text));
        } finally {
            selfChanging = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        cutMentions.clear();
        // Only a removal (count characters replaced by fewer) can cut into a mention.
        if (selfChanging || count <= after || !(s instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) s;
        int end = start + count;
        for (TextReplaceSpan span : spanned.getSpans(start, end, TextReplaceSpan.class)) {
            int spanStart = spanned.getSpanStart(span);
            int spanEnd = spanned.getSpanEnd(span);
            if (spanStart < end && spanEnd > start) {
                cutMentions.add(span);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (selfChanging) {
            return;
        }
        if (count == 1 && before == 0 && start < s.length() && s.charAt(start) == '@') {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_POSITION, start);
            onAtInput(bundle);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (selfChanging || cutMentions.isEmpty()) {
            return;
        }
        List<TextReplaceSpan> cut = new ArrayList<>(cutMentions);
        cutMentions.clear();
        selfChanging = true;
        try {
            for (TextReplaceSpan span : cut) {
                int spanStart = s.getSpanStart(span);
                int spanEnd = s.getSpanEnd(span);
                s.removeSpan(span);
                // What is left of a partly deleted mention goes too.
                if (spanStart >= 0 && spanEnd > spanStart) {
                    s.delete(spanStart, spanEnd);
                }
            }
        } finally {
            selfChanging = false;
        }
    }
}
