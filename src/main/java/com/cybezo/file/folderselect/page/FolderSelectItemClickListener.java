package com.cybezo.file.folderselect.page;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.file.folderselect.BaseFolderSelectActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.space.SpaceLocation;

/**
 * Row taps of a selector page: a folder opens on top of the selector's stack; any other item the
 * selector allows is picked or unpicked, and its row redrawn.
 */
public class FolderSelectItemClickListener implements ItemClickListener<BaseItem> {
    private final Fragment page;

    public FolderSelectItemClickListener(Fragment page) {
        this.page = page;
    }

    @Override
    public void onItemClick(View view, BaseItem item, int position) {
        if (!(page.getActivity() instanceof BaseFolderSelectActivity)) {
            return;
        }
        BaseFolderSelectActivity host = (BaseFolderSelectActivity) page.getActivity();
        if (item instanceof FolderItem) {
            host.openLocation(new SpaceLocation((FolderItem) item));
        } else if (host.canSelect(item)) {
            host.toggleItem(item);
            if (view.getParent() instanceof RecyclerView) {
                RecyclerView.Adapter adapter = ((RecyclerView) view.getParent()).getAdapter();
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }
}
