/*
 * Routes a tap on a row of an archive entry's menu to the page's ZipFileViewModel, passing the
 * row's text so handleUnzipMenu can pick the action.
 */
package com.cybezo.file.preview.zip;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.model.zip.ZipInnerItem;

/**
 * The more menu of one entry of an archive: its unzip row unzips that entry.
 */
public class MenuItemListener implements MenuItemClickListener {
    private final ZipFileChildrenFragment page;
    private final ZipInnerItem item;

    public MenuItemListener(ZipFileChildrenFragment page, ZipInnerItem item) {
        this.page = page;
        this.item = item;
    }

    @Override
    public void onMenuItemClick(MenuItemBean bean, View view, int position) {
        ZipFileViewModel viewModel = page.getViewModel();
        FragmentActivity activity = page.getActivity();
        // With no view model or host activity, as when the fragment is detached, or with a row
        // that has no text, the tap does nothing.
        if (viewModel == null || activity == null || bean.text == null) {
            return;
        }
        viewModel.handleUnzipMenu(activity, item, bean.text);
    }
}
