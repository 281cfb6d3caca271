package com.cybezo.file.preview.zip;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh of an archive directory page: the listing starts again from its first page.
 */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final ZipFileChildrenFragment page;

    public RefreshListener(ZipFileChildrenFragment page) {
        this.page = page;
    }

    @Override
    public void onRefresh() {
        ZipFileViewModel viewModel = page.getViewModel();
        if (viewModel == null) {
            page.getRefreshLayout().setRefreshing(false);
            return;
        }
        page.setPageNumber(1);
        viewModel.loadPage(page.getZipInnerItem());
    }
}
