package com.cybezo.widget.optiondialog;

/**
 * A host of option dialogs (BaseActivity): it owns the OptionDialogManager in which its dialogs
 * are shown, one per tag.
 */
public interface OptionDialogManagerImpl {

    /**
     * The activity the dialogs are shown in.
     */
    android.app.Activity getActivity();

    OptionDialogManager getOptionDialogManager();

    /**
     * Closes the option dialog shown last; false when none was shown.
     */
    boolean dismissOptionDialog();
}
