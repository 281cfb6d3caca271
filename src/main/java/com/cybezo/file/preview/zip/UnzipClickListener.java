/*
 * Sends a tap on the unzip bar to the page's ZipFileViewModel, for the directory the page lists.
 */
package com.cybezo.file.preview.zip;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cybezo.file.R;
import com.cybezo.model.zip.ZipInnerItem;

/**
 * The unzip bar of a directory inside an archive: unzips that directory.
 */
public class UnzipClickListener implements View.OnClickListener {
    private final ZipFileChildrenFragment page;

    public UnzipClickListener(ZipFileChildrenFragment page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        ZipFileViewModel viewModel = page.getViewModel();
        FragmentActivity activity = page.getActivity();
        ZipInnerItem directory = page.getZipInnerItem();
        // Does nothing when the page has no view model, activity or directory.
        if (viewModel == null || activity == null || directory == null) {
            return;
        }
        // The unzip label is passed as the menu text, so the directory goes through
        // handleUnzipMenu like a tapped unzip menu row.
        viewModel.handleUnzipMenu(activity, directory, page.getString(R.string.unzip));
    }
}
