package com.cybezo.base.dialog;

import com.cybezo.base.dialog.base.DialogBuilder;

/**
 * The text-only alert: DialogBuilder used with a message and buttons.
 * SimpleDialogBuilder.builder().message(..).positiveText(..).clickListener(..).build().show(fm, tag)
 */
public class SimpleDialogBuilder extends DialogBuilder {

    public static SimpleDialogBuilder builder() {
        return new SimpleDialogBuilder();
    }
}
