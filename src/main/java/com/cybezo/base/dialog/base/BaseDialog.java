/*
 * Renders an alert from its arguments and from fields set by the builder. onCreateDialog makes a
 * bare, untitled Dialog with a transparent window and applies the cancel flags. onCreateView
 * stacks the title, message, body, divider and button row in a white rounded LinearLayout. Each
 * button passes its DialogInterface constant to onButtonClick, which routes it either to the click
 * listener or to a dismiss. onDismiss forwards to the dismiss listener after the fragment's own
 * handling. DialogBuilder.build writes the bundle under the KEY_ constants that this class reads.
 */
package com.cybezo.base.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The alert dialog made by DialogBuilder: a title, an optional message, an optional body
 * (IDialogContentHolder) and up to two buttons. A button tap goes to the click listener with
 * DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE; without a listener it closes the dialog.
 * The texts live in the arguments; the body and the listeners are kept only while the dialog
 * lives, so a dialog recreated after a process restart shows its texts and closes on any button.
 */
public class BaseDialog extends DialogFragment {
    /**
     * Argument keys shared with DialogBuilder.build, which fills the bundle; fragment arguments
     * survive the fragment being recreated.
     */
    static final String KEY_TITLE = "title";
    static final String KEY_MESSAGE = "message";
    static final String KEY_POSITIVE = "positive";
    static final String KEY_NEGATIVE = "negative";
    static final String KEY_CANCELABLE = "cancelable";
    static final String KEY_CANCELED_ON_TOUCH_OUTSIDE = "canceledOnTouchOutside";
    static final String KEY_ALERT_TYPE = "alertType";

    /**
     * Opaque ARGB colors. ERROR_BUTTON_COLOR replaces BUTTON_COLOR on the positive button only
     * when the alert type is ERROR; the negative button always uses TITLE_COLOR.
     */
    static final int TITLE_COLOR = 0xFF333333;
    static final int BUTTON_COLOR = 0xFF1E88E5;
    static final int ERROR_BUTTON_COLOR = 0xFFE53935;
    static final int DIVIDER_COLOR = 0xFFE5E5E5;

    /**
     * Package-private so DialogBuilder.build can assign these fields directly. content is read in
     * onCreateView, clickListener on a tap, and dismissListener in onDismiss.
     */
    IDialogContentHolder content;
    DialogInterface.OnClickListener clickListener;
    DialogInterface.OnDismissListener dismissListener;

    public IDialogContentHolder getContent() {
        return content;
    }

    public void setClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Shows the dialog unless the manager already saved its state (then nothing is shown).
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // After onSaveInstanceState the show transaction's commit would throw, so the call is
        // dropped silently and the caller gets no signal.
        if (manager == null || manager.isDestroyed() || manager.isStateSaved()) {
            return;
        }
        super.show(manager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // No framework title bar: onCreateView draws its own title only when KEY_TITLE is
        // non-empty.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window lets only the root's rounded white GradientDrawable show.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        Bundle args = arguments();
        setCancelable(args.getBoolean(KEY_CANCELABLE, true));
        // Touch-outside is on only when both flags are true, so a non-cancelable dialog never
        // closes on an outside tap.
        dialog.setCanceledOnTouchOutside(args.getBoolean(KEY_CANCELABLE, true) && args.getBoolean(KEY_CANCELED_ON_TOUCH_OUTSIDE, false));
        return dialog;
    }

    /**
     * Falls back to an empty bundle, so a BaseDialog made without DialogBuilder reads every
     * default instead of failing on null.
     */
    private Bundle arguments() {
        Bundle args = getArguments();
        return args != null ? args : new Bundle();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Bundle args = arguments();
        // 20dp is used for the side padding, the title's top padding and the divider's top margin.
        int padding = dp(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(dp(context, 8));
        root.setBackground(background);
        // Keeps the dialog at least 280dp wide even with short texts.
        root.setMinimumWidth(dp(context, 280));

        String title = args.getString(KEY_TITLE);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setTextColor(TITLE_COLOR);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(padding, padding, padding, 0);
            root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        CharSequence message = args.getCharSequence(KEY_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            // The message reuses TextTips, so it gets the same centered 15sp grey style as a
            // TextTips body.
            View messageView = new DialogContent.TextTips(context).text(message).onCreateView(context, root);
            messageView.setPadding(padding, dp(context, 12), padding, 0);
            root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (content != null) {
            View body = content.onCreateView(context, root);
            // A holder that returns null adds no body row and no margin.
            if (body != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(padding, dp(context, 12), padding, 0);
                root.addView(body, params);
            }
        }

        String positive = args.getString(KEY_POSITIVE);
        String negative = args.getString(KEY_NEGATIVE);
        // The divider and button row are added if at least one button text is non-empty; otherwise
        // the else branch's bottom padding closes the layout.
        if (!TextUtils.isEmpty(positive) || !TextUtils.isEmpty(negative)) {
            View divider = new View(context);
            divider.setBackgroundColor(DIVIDER_COLOR);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            dividerParams.topMargin = padding;
            root.addView(divider, dividerParams);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            boolean error = DialogBuilder.ALERT_TYPE.ERROR.name().equals(args.getString(KEY_ALERT_TYPE));
            // Negative goes on the left and positive on the right, each with width 0 and weight 1.
            // Two buttons split the row evenly, and a single button spans all of it.
            if (!TextUtils.isEmpty(negative)) {
                buttons.addView(createButton(context, negative, TITLE_COLOR, DialogInterface.BUTTON_NEGATIVE),
                        new LinearLayout.LayoutParams(0, dp(context, 48), 1f));
            }
            // The 1px split line is drawn only between two buttons.
            if (!TextUtils.isEmpty(positive) && !TextUtils.isEmpty(negative)) {
                View split = new View(context);
                split.setBackgroundColor(DIVIDER_COLOR);
                buttons.addView(split, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (!TextUtils.isEmpty(positive)) {
                buttons.addView(createButton(context, positive, error ? ERROR_BUTTON_COLOR : BUTTON_COLOR, DialogInterface.BUTTON_POSITIVE),
                        new LinearLayout.LayoutParams(0, dp(context, 48), 1f));
            }
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            root.setPadding(0, 0, 0, padding);
        }
        return root;
    }

    private TextView createButton(Context context, String text, int color, final int which) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(which);
            }
        });
        return button;
    }

    void onButtonClick(int which) {
        Dialog dialog = getDialog();
        // When a listener is set, the dialog stays open until the listener dismisses it. If
        // getDialog returns null, the tap dismisses even though a listener is set.
        if (clickListener != null && dialog != null) {
            clickListener.onClick(dialog, which);
        } else {
            // Allowing state loss lets a tap after onSaveInstanceState still close the dialog
            // instead of throwing.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment's own dismiss handling has started before the listener
        // runs.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 15dp at density 1.5 gives 22.5 + 0.5 = 23.0, which
     * becomes 23.
     */
    static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
