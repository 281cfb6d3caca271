/*
 * Sends a tap on the picker's confirm button to FilePickerActivity.submitSelection, which returns
 * the selected files to the caller.
 */
package com.cybezo.file.filepicker;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final FilePickerActivity activity;

    SubmitClickListener(FilePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitSelection();
    }
}
