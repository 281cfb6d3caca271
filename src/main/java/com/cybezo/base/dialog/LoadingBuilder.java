package com.cybezo.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the small centered status dialog: a spinner with a message while work runs, or an icon
 * with a message for a result. Result dialogs (success, error) close by themselves after
 * {@link #RESULT_SHOW_MILLIS}; a loading dialog stays until {@link #dismiss(FragmentManager)}.
 * <p>
 * LoadingBuilder.builder().message(..).cancelable(..).build().show(fragmentManager[, tag])
 */
public class LoadingBuilder {
    /**
     * Tag used by show(FragmentManager).
     */
    public static final String DEFAULT_TAG = "loading";
    /**
     * How long a success or error dialog stays before it closes itself.
     */
    public static final long RESULT_SHOW_MILLIS = 1500;

    static final String KEY_MESSAGE = "message";
    static final String KEY_TYPE = "type";
    static final String KEY_CANCELABLE = "cancelable";
    static final String KEY_CANCEL_ON_TOUCH_OUTSIDE = "cancelOnTouchOutside";

    public enum Type {
        /**
         * spinner; stays until dismissed
         */
        loading,
        /**
         * success icon; closes by itself
         */
        success,
        /**
         * failure icon; closes by itself
         */
        error
    }

    private CharSequence message;
    private Type type = Type.loading;
    private boolean cancelable = true;
    private boolean cancelOnTouchOutside = false;
    private DialogInterface.OnDismissListener dismissListener;

    public static LoadingBuilder builder() {
        return new LoadingBuilder();
    }

    public LoadingBuilder message(CharSequence message) {
        this.message = message;
        return this;
    }

    public LoadingBuilder type(Type type) {
        this.type = type == null ? Type.loading : type;
        return this;
    }

    /**
     * Whether the back key closes the dialog. Default true.
     */
    public LoadingBuilder cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Whether a touch outside the dialog closes it. Default false; it has effect only on a
     * cancelable dialog.
     */
    public LoadingBuilder cancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        return this;
    }

    /**
     * Called however the dialog closes: by itself, by the user or through dismiss.
     */
    public LoadingBuilder dismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public LoadingDialog build() {
        LoadingDialog dialog = new LoadingDialog();
        dialog.setArguments(toArguments());
        dialog.dismissListener = dismissListener;
        return dialog;
    }

    private Bundle toArguments() {
        Bundle args = new Bundle();
        args.putCharSequence(KEY_MESSAGE, message);
        args.putString(KEY_TYPE, type.name());
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putBoolean(KEY_CANCEL_ON_TOUCH_OUTSIDE, cancelOnTouchOutside);
        return args;
    }

    /**
     * Closes every loading dialog of the fragment manager, whatever its tag.
     */
    public static void dismiss(FragmentManager fm) {
        for (LoadingDialog dialog : findDialogs(fm)) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Closes the loading dialog shown with tag, if there is one.
     */
    public static void dismiss(FragmentManager fm, String tag) {
        if (fm == null) {
            return;
        }
        executePending(fm);
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment instanceof LoadingDialog) {
            ((LoadingDialog) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Whether a loading dialog of any tag is shown by the fragment manager.
     */
    public static boolean isShown(FragmentManager fm) {
        for (LoadingDialog dialog : findDialogs(fm)) {
            if (!dialog.isRemoving()) {
                return true;
            }
        }
        return false;
    }

    private static List<LoadingDialog> findDialogs(FragmentManager fm) {
        List<LoadingDialog> result = new ArrayList<>();
        if (fm == null) {
            return result;
        }
        executePending(fm);
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof LoadingDialog) {
                    result.add((LoadingDialog) fragment);
                }
            }
        }
        return result;
    }

    /**
     * A dialog shown just before is only added once its transaction ran; running pending
     * transactions first lets a quick dismiss find it. Not possible while the manager is itself
     * executing or destroyed, where it is skipped.
     */
    private static void executePending(FragmentManager fm) {
        if (fm.isDestroyed()) {
            return;
        }
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException ignored) {
            // called from inside a transaction or off the main thread
        }
    }

    /**
     * The dialog itself. Its message, type and flags live in the arguments, so it is rebuilt the
     * same after the activity is recreated; the dismiss listener is not kept across that.
     */
    public static class LoadingDialog extends DialogFragment {
        DialogInterface.OnDismissListener dismissListener;
        private final Runnable autoDismiss = new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        };
        private View contentView;
        private boolean recreating;

        public void show(FragmentManager manager) {
            show(manager, DEFAULT_TAG);
        }

        /**
         * Shows the dialog under tag. When a loading dialog with that tag is already shown, that
         * one takes this dialog's message, type and listener instead, so repeated calls (progress
         * updates) don't stack dialogs. Nothing is shown once the manager has saved its state.
         */
        @Override
        public void show(FragmentManager manager, String tag) {
            if (manager == null || manager.isDestroyed() || manager.isStateSaved()) {
                return;
            }
            executePending(manager);
            Fragment existing = manager.findFragmentByTag(tag);
            if (existing instanceof LoadingDialog && existing.isAdded() && !existing.isRemoving()) {
                ((LoadingDialog) existing).update(getArguments(), dismissListener);
                return;
            }
            super.show(manager, tag);
        }

        void update(Bundle arguments, DialogInterface.OnDismissListener listener) {
            Bundle args = getArguments();
            if (args != null && arguments != null) {
                args.putAll(arguments);
            }
            this.dismissListener = listener;
            applyArguments();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity(), R.style.LoadingDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            contentView = inflater.inflate(R.layout.dialog_loading, container, false);
            return contentView;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            applyArguments();
        }

        private void applyArguments() {
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            boolean cancelable = args.getBoolean(KEY_CANCELABLE, true);
            setCancelable(cancelable);
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(cancelable && args.getBoolean(KEY_CANCEL_ON_TOUCH_OUTSIDE, false));
            }
            if (contentView == null) {
                return;
            }
            Type type = Type.loading;
            String typeName = args.getString(KEY_TYPE);
            if (typeName != null) {
                type = Type.valueOf(typeName);
            }
            CharSequence message = args.getCharSequence(KEY_MESSAGE);
            TextView messageView = (TextView) contentView.findViewById(R.id.loading_message);
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            View progress = contentView.findViewById(R.id.loading_progress);
            ImageView icon = (ImageView) contentView.findViewById(R.id.loading_icon);
            contentView.removeCallbacks(autoDismiss);
            if (type == Type.loading) {
                progress.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
            } else {
                progress.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(type == Type.success ? R.drawable.vector_loading_success : R.drawable.vector_loading_error);
                contentView.postDelayed(autoDismiss, RESULT_SHOW_MILLIS);
            }
        }

        @Override
        public void onDestroyView() {
            recreating = getActivity() != null && getActivity().isChangingConfigurations();
            if (contentView != null) {
                contentView.removeCallbacks(autoDismiss);
                contentView = null;
            }
            super.onDestroyView();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            DialogInterface.OnDismissListener listener = dismissListener;
            dismissListener = null;
            if (listener != null && !recreating) {
                listener.onDismiss(dialog);
            }
        }
    }
}
