/*
 * Builds the text-box page in code and keeps the counter and the host activity's result in step
 * with the text. createContentView reads the arguments, lays out an EditText above a counter, then
 * shows the count and publishes the result once for the starting text. Only after that does it
 * attach the watcher, so each later edit goes through the same two steps and then on to the host's
 * listener. The keyboard is shown shortly after the box takes focus, and it is hidden again in
 * onDestroyView.
 */
package com.cybezo.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.ext.utils.SystemHelper;

/**
 * A text box for a description or remark, with a counter of the characters left. Arguments:
 * "max" (the most characters, 500 without it), "content" (the text to start with) and "hint".
 * <p>
 * The host's result always holds the current text: RESULT_OK with the text under "string", so
 * however the page is left the caller gets what was typed. A host that implements
 * InputTextListener also hears every change.
 */
public class InputFragment extends BaseFragment {
    private static final int DEFAULT_MAX = 500;

    private EditText editText;
    private TextView counterView;
    /**
     * Set from the "max" argument in createContentView. Both the length filter and the counter
     * read it, so typed text can never make the counter go below zero.
     */
    private int maxLength = DEFAULT_MAX;

    /**
     * Hears the edits of the text box; onInputTextChanged gets the text after each edit.
     */
    public interface InputTextListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void onInputTextChanged(Editable s);
    }

    /**
     * Gives the simple class name, "InputFragment", which getPageTitle also returns.
     */
    public String getFragmentTag() {
        return InputFragment.class.getSimpleName();
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        Context context = getContext();
        // Without arguments an empty bundle is used, so max falls back to 500 and content and hint
        // stay null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        maxLength = args.getInt("max", DEFAULT_MAX);
        String content = args.getString("content");
        String hint = args.getString("hint");

        int padding = SystemHelper.dpToPx(context, 16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        editText = new EditText(context);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setMinLines(5);
        editText.setBackground(null);
        // The filter is installed before the starting text is set, and TextView applies its
        // filters in setText. Content longer than max is therefore cut to max characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
        // A height of 0 with weight 1 lets the text box take all the space the counter leaves.
        root.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        counterView = new TextView(context);
        counterView.setGravity(Gravity.END);
        root.addView(counterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
            // Puts the cursor after the starting text, so typing continues at its end.
            editText.setSelection(editText.getText().length());
        }
        // Runs before the watcher is attached, so the starting text is counted and published even
        // if nothing is typed, and the host listener is not told about it.
        showCount(editText.getText());
        publishResult(editText.getText());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The listener is looked up on every edit rather than kept, and it is null while
                // detached or when the activity does not implement InputTextListener.
                InputTextListener listener = getListener();
                if (listener != null) {
                    listener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                InputTextListener listener = getListener();
                if (listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCount(s);
                publishResult(s);
                InputTextListener listener = getListener();
                if (listener != null) {
                    listener.onInputTextChanged(s);
                }
            }
        });
        editText.requestFocus();
        // The keyboard is shown 200 ms after focus is requested, on the edit box that holds that
        // focus.
        postDelayed2(new Runnable() {
            @Override
            public void run() {
                SystemHelper.showSoftInput(editText);
            }
        }, 200);
        return root;
    }

    private InputTextListener getListener() {
        FragmentActivity activity = getActivity();
        return activity instanceof InputTextListener ? (InputTextListener) activity : null;
    }

    private void showCount(CharSequence text) {
        // Shows the characters left. For example, with max 500 and the text "hello", the counter
        // reads 495.
        counterView.setText(String.valueOf(maxLength - text.length()));
    }

    private void publishResult(CharSequence text) {
        // Each call replaces the previous result, so the last edit wins. Nothing is set while
        // there is no activity.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent data = new Intent();
            data.putExtra("string", text.toString());
            activity.setResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onDestroyView() {
        SystemHelper.hideSoftInput(editText);
        super.onDestroyView();
    }

    @Override
    protected String getPageTitle() {
        return InputFragment.class.getSimpleName();
    }
}
