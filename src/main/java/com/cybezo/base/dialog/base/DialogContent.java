/*
 * Provides two IDialogContentHolder bodies for BaseDialog: TextTips, a styled text, and EditInput,
 * a single-line field. Both are set up through chained setters before the dialog builds its view.
 * EditInput keeps the EditText it built last, so onCreateView can carry typed text into the new
 * field and getInputText can read it.
 */
package com.cybezo.base.dialog.base;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Ready-made dialog bodies.
 */
public class DialogContent {

    /**
     * Only a namespace for the nested holders; nothing here creates an instance.
     */
    private DialogContent() {
    }

    /**
     * Same rounding as BaseDialog.dp. For example, 3dp at density 2 gives 6 + 0.5 = 6.5, which
     * becomes 6.
     */
    static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A text message.
     */
    public static class TextTips implements IDialogContentHolder {
        static final int TEXT_COLOR = 0xFF666666;
        private final Context context;
        private CharSequence text;
        /**
         * Centered by default; gravity() hands any Gravity flags to the TextView.
         */
        private int gravity = Gravity.CENTER;

        public TextTips(Context context) {
            this.context = context;
        }

        public TextTips text(CharSequence text) {
            this.text = text;
            return this;
        }

        public TextTips gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        @Override
        public View onCreateView(Context context, ViewGroup parent) {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(TEXT_COLOR);
            textView.setGravity(gravity);
            textView.setText(text);
            // Adds 3dp of extra space between lines; the multiplier of 1 keeps the normal line
            // height.
            textView.setLineSpacing(dp(context, 3), 1f);
            return textView;
        }
    }

    /**
     * A one-line text field. The typed text stays readable after the view is gone.
     */
    public static class EditInput implements IDialogContentHolder {
        private final Context context;
        private CharSequence text;
        private CharSequence hint;
        private int inputType = InputType.TYPE_CLASS_TEXT;
        /**
         * Zero or a negative value installs no LengthFilter.
         */
        private int maxLength = 0;
        private View.OnFocusChangeListener focusListener;
        private EditText editText;

        public EditInput(Context context) {
            this.context = context;
        }

        /**
         * Initial text and hint.
         */
        public EditInput text(CharSequence text, CharSequence hint) {
            this.text = text;
            this.hint = hint;
            // If the field already exists, the new text and hint go straight into it; otherwise
            // they wait for onCreateView.
            if (editText != null) {
                editText.setText(text);
                editText.setHint(hint);
            }
            return this;
        }

        public EditInput inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        /**
         * At most this many characters can be typed; 0 for no limit.
         */
        public EditInput maxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public EditInput focusListener(View.OnFocusChangeListener listener) {
            this.focusListener = listener;
            return this;
        }

        public EditText getEditText() {
            return editText;
        }

        /**
         * The typed text, trimmed.
         */
        public String getInputText() {
            // Reads the live field once it is built, and the initial text before that; null yields
            // an empty string.
            CharSequence current = editText != null ? editText.getText() : text;
            return current == null ? "" : current.toString().trim();
        }

        @Override
        public View onCreateView(Context context, ViewGroup parent) {
            // Read before editText is replaced, so a rebuild keeps what was typed in the previous
            // field instead of the initial text.
            CharSequence typed = editText != null ? editText.getText() : text;
            editText = new EditText(context);
            editText.setSingleLine(true);
            editText.setInputType(inputType);
            editText.setHint(hint);
            if (maxLength > 0) {
                // Replaces the field's filters with the single LengthFilter; for example,
                // maxLength 20 stops input at 20 characters.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
            editText.setText(typed);
            if (!TextUtils.isEmpty(typed)) {
                // Puts the cursor after the restored text, so typing appends to it.
                editText.setSelection(editText.getText().length());
            }
            editText.setOnFocusChangeListener(focusListener);
            // Asks for focus on every build, so the field is the focused view when the dialog
            // appears.
            editText.requestFocus();
            return editText;
        }
    }
}
