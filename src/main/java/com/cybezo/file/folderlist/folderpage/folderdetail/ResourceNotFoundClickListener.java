package com.cybezo.file.folderlist.folderpage.folderdetail;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cybezo.base.framework.BaseFragment;

/**
 * The folder is gone or no longer accessible: the dialog's button leaves the page showing it
 * (taken off its fragment stack, or its activity finished when it has none).
 */
public class ResourceNotFoundClickListener implements DialogInterface.OnClickListener {
    private final BaseFragment fragment;

    public ResourceNotFoundClickListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        leavePage(fragment);
    }

    /**
     * Pops the stack page holding fragment (fragment itself or the parent it is a tab of).
     */
    static void leavePage(BaseFragment fragment) {
        if (!fragment.isAdded()) {
            return;
        }
        Fragment page = fragment;
        while (page.getParentFragment() != null) {
            page = page.getParentFragment();
        }
        if (page instanceof BaseFragment && fragment.popFragment((BaseFragment) page)) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
