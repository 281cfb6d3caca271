package com.cybezo.file.folderlist.folderpage.folderdetail;

import android.content.DialogInterface;

import com.cybezo.base.framework.BaseFragment;

/**
 * The user may no longer see the folder's collaboration: when the notice goes away, the page
 * showing the folder is left as for a folder that is gone.
 */
public class OperationDeniedDismissListener implements DialogInterface.OnDismissListener {
    private final BaseFragment fragment;

    public OperationDeniedDismissListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ResourceNotFoundClickListener.leavePage(fragment);
    }
}
