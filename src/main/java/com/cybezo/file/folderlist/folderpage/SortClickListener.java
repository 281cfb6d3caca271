package com.cybezo.file.folderlist.folderpage;

import android.view.View;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.sort.BaseItemSort;

/**
 * Opens the sort menu, re-sorts the current items with the chosen order and saves that order.
 */
class SortClickListener implements View.OnClickListener {
    final AllFolderFragment fragment;

    SortClickListener(AllFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Sorting ends select mode first so the selection does not carry over.
        if (fragment.multiSelectManager != null) {
            fragment.multiSelectManager.getSelectManager().setSelectMode(false);
        }
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(fragment.getContext()).createSortDialog(true, fragment.getFileSort());
        dialog.show((BaseActivity) fragment.getActivity(), "sortDialog");
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean item, View view, int position) {
                String sort = item.text;
                BaseItemSort pageSort = fragment.getAdapter().findSort(sort);
                // A menu text with no known sort falls back to the current sort. The list is then
                // re-sorted and the sort saved again.
                if (pageSort == null)
                    pageSort = fragment.getFileSort();
                fragment.getAdapter().setItems(CollectionUtils.sort(fragment.getAdapter().getItems(), pageSort), false);
                SettingProvider.saveFileSort(pageSort);
            }
        });
    }
}
