package com.cybezo.file.folderlist.folderpage.folderdetail;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cybezo.difflist.StickyLayoutManager;
import com.cybezo.difflist.stickyheader.exposed.StickyHeaderHandler;
import com.cybezo.file.R;

import java.util.List;

/**
 * Sticky group titles for a collaborator list shown as a tab: the titles stick below the action
 * bar of the page the tab belongs to, where that bar lies over the list.
 */
public class FolderCollaberLayoutManager extends StickyLayoutManager {
    private final Fragment fragment;

    public FolderCollaberLayoutManager(Fragment fragment, Context context, StickyHeaderHandler headerHandler) {
        super(context, headerHandler);
        this.fragment = fragment;
    }

    @Override
    public void onActionBarResourceNeeded(List<View> views) {
        Fragment page = fragment.getParentFragment();
        View pageView = page != null ? page.getView() : null;
        View actionBar = pageView != null ? pageView.findViewById(R.id.actionbar_area) : null;
        if (actionBar != null && actionBar.isShown()) {
            views.add(actionBar);
        }
    }
}
