package com.cybezo.base.dialog.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The body of a BaseDialog between its title and its buttons.
 */
public interface IDialogContentHolder {
    /**
     * Creates the body view; called each time the dialog builds its view.
     */
    View onCreateView(Context context, ViewGroup parent);
}
