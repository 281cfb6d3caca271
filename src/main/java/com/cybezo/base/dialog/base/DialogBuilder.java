package com.cybezo.base.dialog.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Builds the app's alert dialog (BaseDialog):
 * DialogBuilder.builder().title(..).message(..).positiveText(..).negativeText(..)
 * .clickListener(..).build().show(fragmentManager, tag)
 */
public class DialogBuilder {

    /**
     * How the dialog reads: INFO is neutral, ERROR draws the positive button in red.
     */
    public enum ALERT_TYPE {
        INFO,
        ERROR
    }

    private String title;
    private CharSequence message;
    private IDialogContentHolder content;
    private String positiveText;
    private String negativeText;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = false;
    private ALERT_TYPE alertType = ALERT_TYPE.INFO;
    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnDismissListener dismissListener;

    public static DialogBuilder builder() {
        return new DialogBuilder();
    }

    public DialogBuilder title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Text under the title (above the body, if there is one).
     */
    public DialogBuilder message(CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * The body, such as DialogContent.TextTips or DialogContent.EditInput.
     */
    public DialogBuilder content(IDialogContentHolder content) {
        this.content = content;
        return this;
    }

    /**
     * Text of the positive button; null or empty for none.
     */
    public DialogBuilder positiveText(String text) {
        this.positiveText = text;
        return this;
    }

    /**
     * Text of the negative button; null or empty for none.
     */
    public DialogBuilder negativeText(String text) {
        this.negativeText = text;
        return this;
    }

    /**
     * Whether back closes the dialog. Default true.
     */
    public DialogBuilder cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Whether a touch outside closes a cancelable dialog. Default false.
     */
    public DialogBuilder canceledOnTouchOutside(boolean canceled) {
        this.canceledOnTouchOutside = canceled;
        return this;
    }

    public DialogBuilder alertType(ALERT_TYPE type) {
        this.alertType = type != null ? type : ALERT_TYPE.INFO;
        return this;
    }

    /**
     * Gets the button taps (BUTTON_POSITIVE, BUTTON_NEGATIVE) and must close the dialog itself;
     * without it a tap only closes the dialog.
     */
    public DialogBuilder clickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public DialogBuilder dismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public BaseDialog build() {
        BaseDialog dialog = new BaseDialog();
        Bundle args = new Bundle();
        args.putString(BaseDialog.KEY_TITLE, title);
        args.putCharSequence(BaseDialog.KEY_MESSAGE, message);
        args.putString(BaseDialog.KEY_POSITIVE, positiveText);
        args.putString(BaseDialog.KEY_NEGATIVE, negativeText);
        args.putBoolean(BaseDialog.KEY_CANCELABLE, cancelable);
        args.putBoolean(BaseDialog.KEY_CANCELED_ON_TOUCH_OUTSIDE, canceledOnTouchOutside);
        args.putString(BaseDialog.KEY_ALERT_TYPE, alertType.name());
        dialog.setArguments(args);
        dialog.content = content;
        dialog.clickListener = clickListener;
        dialog.dismissListener = dismissListener;
        return dialog;
    }

    /**
     * The dialog shown with tag, or null.
     */
    public static BaseDialog find(FragmentManager fm, String tag) {
        if (fm == null) {
            return null;
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        return fragment instanceof BaseDialog ? (BaseDialog) fragment : null;
    }

    public static boolean isDialogShown(FragmentManager fm, String tag) {
        BaseDialog dialog = find(fm, tag);
        return dialog != null && dialog.isAdded() && !dialog.isRemoving();
    }

    /**
     * Closes the dialog shown with tag, if any.
     */
    public static void dismissDialog(FragmentManager fm, String tag) {
        BaseDialog dialog = find(fm, tag);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
