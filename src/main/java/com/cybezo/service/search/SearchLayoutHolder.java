/*
 * Wraps an already inflated search bar by finding its icon, edit box and cancel views, then
 * setting the search icon. Each text edit is forwarded as a whole string to a single
 * OnSearchTextChangeListener. The IME search key only closes the keyboard, and input is capped at
 * 100 characters. Callers read the text, set the hint and cancel action, and show or hide the
 * keyboard through it.
 */
package com.cybezo.service.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.CybezoTextUtils;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.service.R;

public class SearchLayoutHolder {
    private Context context;
    private EditText searchEdit;
    private TextView cancelView;
    /**
     * There is one listener, replaced by each setter call; text changes made while it is null are
     * dropped.
     */
    OnSearchTextChangeListener textChangeListener;

    public SearchLayoutHolder(Context context, View layout) {
        this.context = context;
        ImageView imageView = (ImageView) layout.findViewById(R.id.search_icon);
        searchEdit = (EditText) layout.findViewById(R.id.searchContent);
        cancelView = (TextView) layout.findViewById(R.id.cancel);
        imageView.setImageResource(R.drawable.vector_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Passes the whole current text, not only the changed range, and ignores the
                // returned boolean.
                if (textChangeListener != null) textChangeListener.onTextChanged(text);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    textChangeListener.afterTextChanged(s.toString());
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key just hides the keyboard; onSubmit is never called from here.
                // Returning false lets the default editor handling run too.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SystemHelper.hideSoftInput(v);
                }
                return false;
            }
        });
        // Applies a limit of 100 and builds the message from a string resource filled with the
        // same number, so the two stay equal only if both literals change together.
        CybezoTextUtils.setMaxLength(searchEdit, 100, context.getString(R.string.words_most_num, String.valueOf(100)));
    }

    public String getText() {
        return searchEdit.getText().toString();
    }

    public void setHint(String text) {
        searchEdit.setHint(text);
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        cancelView.setOnClickListener(cancelListener);
    }

    public void showKeyboard() {
        SystemHelper.showSoftInput(searchEdit);
    }

    public void hideKeyboard() {
        SystemHelper.hideSoftInput(searchEdit);
    }

    public EditText getEditText() {
        return searchEdit;
    }

    public void setTextChangeListener(OnSearchTextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }
}
