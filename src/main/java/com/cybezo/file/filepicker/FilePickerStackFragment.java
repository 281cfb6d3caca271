package com.cybezo.file.filepicker;

import android.os.Bundle;
import android.os.Environment;

import com.cybezo.base.fragmentstack.BaseStackFragment;

public class FilePickerStackFragment extends BaseStackFragment {
    @Override
    public void onLoadData(boolean firstLaunch, Bundle savedBundle) {
        super.onLoadData(firstLaunch, savedBundle);
        // On first launch the back action is switched off for the stack. The root picker page is
        // opened at external storage.
        if (firstLaunch) {
            getStackManager().setBackEnabled(false);
            // The root page is pushed only when there is no saved bundle. A restored stack is
            // therefore not given a second root page.
            if (savedBundle == null) {
                FilePicker.open(getStackManager(), Environment.getExternalStorageDirectory().getAbsolutePath());
            }
        }
    }

    @Override
    protected String getPageTitle() {
        return FilePickerStackFragment.class.getSimpleName();
    }
}
