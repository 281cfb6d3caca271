package com.cybezo.file.folderlist.folderpage;

import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.file.R;
import com.cybezo.model.Enterprise;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.User;

/**
 * UI-thread task for a bookmark change. An item bookmark redraws that row, while a user or
 * enterprise bookmark redraws the mark icon.
 */
class CollabExternalFolderFragment$12 implements Runnable {
    final CollabExternalFolderFragment fragment;
    final IBookMarkBean bean;

    CollabExternalFolderFragment$12(CollabExternalFolderFragment fragment, IBookMarkBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void run() {
        if (this.bean instanceof BaseItem) {
            int position = fragment.adapter.getItems().indexOf(this.bean);
            // -1 means not listed, so it is skipped.
            if (position >= 0) {
                fragment.adapter.notifyItemChanged(position);
            }
        } else if ((this.bean instanceof User) || (this.bean instanceof Enterprise)) {
            // Skipped until the action bar manager has been stored.
            if (fragment.actionLayoutManager3 != null) {
                fragment.actionLayoutManager3.updateAction(new ActionIconBeen(fragment.externalCoactor.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"));
            }
        }
    }
}
