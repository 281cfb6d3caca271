/*
 * Opens the file of a tapped download approval entry in the item browser, using the page that
 * hosts the tapped view as the page to open from.
 */
package com.cybezo.process.approval.view;

import android.content.Context;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.model.process.approval.ApprovalItem;

/**
 * A file of a download approval was tapped: it opens for preview.
 */
class DownloadApprovalItemClickListener implements ItemClickListener<ApprovalItem> {
    private final DownloadApprovalView approvalView;

    DownloadApprovalItemClickListener(DownloadApprovalView approvalView) {
        this.approvalView = approvalView;
    }

    @Override
    public void onItemClick(View view, ApprovalItem item, int position) {
        Context context = view.getContext();
        // Entries without a file, and views whose context is not a BasePageInterface, are ignored
        // rather than failing the cast that openItemBrowser needs.
        if (item.item != null && context instanceof BasePageInterface) {
            CybezoRedirector.openItemBrowser((BasePageInterface) context, item.item, null, true);
        }
    }
}
