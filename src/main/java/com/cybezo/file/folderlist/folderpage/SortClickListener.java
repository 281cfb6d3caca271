/*
 * Handles the sort button on the search row. It ends select mode and shows a sort dialog preset to
 * the current sort. When an entry is picked, the items on screen are re-sorted and the chosen sort
 * is saved.
 */
package com.cybezo.file.folderlist.folderpage;

import android.view.View;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.sort.BaseItemSort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class SortClickListener implements View.OnClickListener {
    final AllFolderFragment fragment;

    SortClickListener(AllFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.multiSelectManager != null) {
            fragment.multiSelectManager.getSelectManager().setSelectMode(false);
        }
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(fragment.getContext()).createSortDialog(true, fragment.getFileSort());
        dialog.show((BaseActivity) fragment.getActivity(), "sortDialog");
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean item, View view, int position) {
                String sort = item.text;
                BaseItemSort pageSort = fragment.eventProcesser.resolveSortRule(item);
                // When the pick maps to no sort rule, the page's current sort is kept.
                if (pageSort == null)
                    pageSort = fragment.getFileSort();
                // Only the items are sorted; the search row and upload records keep their places.
                List<BaseItem> items = new ArrayList<>();
                // Only BaseItem entries are collected, so anything else the adapter holds is left
                // out of the sort.
                for (Serializable shown : fragment.getAdapter().getItems()) {
                    if (shown instanceof BaseItem)
                        items.add((BaseItem) shown);
                }
                fragment.getAdapter().setItems(CollectionUtils.sort(items, pageSort), false);
                // Saved through the one-argument form, which is the one getFileSort reads for
                // folders outside a department space.
                SettingProvider.saveFileSort(pageSort);
            }
        });
    }
}
