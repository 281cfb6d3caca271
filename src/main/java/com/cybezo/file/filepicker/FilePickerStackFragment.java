package com.cybezo.file.filepicker;

import android.os.Bundle;
import android.os.Environment;

import com.cybezo.base.fragmentstack.BaseStackFragment;

public class FilePickerStackFragment extends BaseStackFragment {
    @Override
    public void onLoadData(boolean firstLaunch, Bundle savedBundle) {
        super.onLoadData(firstLaunch, savedBundle);
        // On first launch the stack stops handing the action bar to its pages: the activity keeps its
        // own bar. The root picker page is opened at external storage.
        if (firstLaunch) {
            getStackManager().setActionBarEnabled(false);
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
