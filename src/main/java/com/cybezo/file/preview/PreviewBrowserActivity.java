/*
 * Adds a bottom action bar to the simple browser and wires it to the file's operations. onCreate
 * builds an ItemEventProcesser and a BookMarkPresenter, with this activity as both their view and
 * their item-update callback. It then adds the bar to the root layout and binds it to the current
 * file. Bar taps arrive in onItemClick, keyed by action string. Change callbacks rebind the bar,
 * refresh the content or close the activity, each posted to the UI thread.
 */
package com.cybezo.file.preview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.file.bookmark.BookMarkPresenter;
import com.cybezo.file.bookmark.view.IBookMarkView;
import com.cybezo.file.folderlist.ItemMenuCreator;
import com.cybezo.file.folderlist.callback.IItemEventUpdate;
import com.cybezo.file.folderlist.common.ItemEventProcesser;
import com.cybezo.file.preview.holder.BottomHolder;
import com.cybezo.file.preview.holder.NormalBottomHolder;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.service.permission.PermissionsManager;

/**
 * The preview of a file opened from a list, with the bottom bar of what can be done with it:
 * mark it as common use, comment, share, and the file's other operations ("more": versions,
 * save to album among them).
 */
public class PreviewBrowserActivity extends SimpleBrowserActivity implements ItemClickListener<String>, IBookMarkView, IItemEventUpdate {
    /**
     * Set up in onCreate only when a file was loaded; otherwise they stay null.
     */
    protected ItemEventProcesser itemEventProcesser;
    protected BookMarkPresenter bookMarkPresenter;
    protected BottomHolder bottomHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no file, none of the bar or processors is created. onItemClick and onActivityResult
        // guard against this.
        if (fileItem == null) {
            return;
        }
        itemEventProcesser = new ItemEventProcesser(this, this);
        bookMarkPresenter = new BookMarkPresenter(this, this);
        // The processor shares this presenter, so bookmark actions from its menu go through the
        // same presenter as the bar.
        itemEventProcesser.setBookMarkPresenter(bookMarkPresenter);
        itemEventProcesser.setReturnPreviewProcessor(new ReturnPreviewProcessor(this));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Subclasses can supply another holder. The default is a NormalBottomHolder.
        bottomHolder = createBottomHolder();
        bottomHolder.bindViews(bottom);
        bottomHolder.setClickListener(this);
        bottomHolder.bindItem(fileItem);
    }

    @Override
    protected void onFileItemShown(FileItem item) {
        super.onFileItemShown(item);
        // Rebinds the bar whenever another file is shown, so its buttons match the file on screen.
        bottomHolder.bindItem(item);
    }

    protected BottomHolder createBottomHolder() {
        return new NormalBottomHolder(this, false);
    }

    /**
     * The bottom bar's buttons (BottomHolder.ACTION_MENU_ keys).
     */
    @Override
    public void onItemClick(View view, String action, int position) {
        if (fileItem == null) {
            return;
        }
        if (BottomHolder.ACTION_MENU_COMMON_USE.equals(action)) {
            // Toggles on the file's current flag; the bar is redrawn when onBookMarkChanged
            // reports the change.
            if (fileItem.is_frequently_used) {
                bookMarkPresenter.unmarkCommonUse(fileItem.getBookMarkType(), fileItem.getItemId(), fileItem);
            } else {
                bookMarkPresenter.markCommonUse(fileItem.getBookMarkType(), fileItem.getItemId(), fileItem);
            }
        } else if (BottomHolder.ACTION_MENU_COMMENT.equals(action)) {
            itemEventProcesser.openComments(this, fileItem);
        } else if (BottomHolder.ACTION_MENU_SHARE.equals(action)) {
            itemEventProcesser.shareItem(this, fileItem);
        } else if (BottomHolder.ACTION_MENU_MORE.equals(action)) {
            // the file menu without the bar's own common use and comment, and without label
            BottomSlidingNewDialog menu = new SlidingMenuFactory(this).createOperateDialog(fileItem,
                    ItemMenuCreator.createFileMenuWithPhotoOption(this, fileItem, true), PermissionsManager.isPermissionMissing(fileItem));
            // Taps on disabled entries are ignored; enabled ones are dispatched by their menu
            // text.
            menu.setOnMenuItemClickListener((bean, menuView, menuPosition) -> {
                if (bean.enable) {
                    itemEventProcesser.handleItemMenuClick(fileItem, bean.text);
                }
            });
            menu.show(this, "folder_file_operate_dialog");
        } else if (BottomHolder.ACTION_MENU_CO_EDIT.equals(action)) {
            // The file travels under "ItemInfo", the key CoEditActivity.buildRequest reads.
            Intent intent = new Intent(this, CoEditActivity.class);
            intent.putExtra("ItemInfo", fileItem);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The processor is null when no file was loaded, so results then stop at the base
        // activity.
        if (itemEventProcesser != null) {
            itemEventProcesser.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBookMarkChanged(IBookMarkBean bean, boolean marked) {
        // Posted to the UI thread, so the bar is rebound there whatever thread reports the change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomHolder.bindItem(fileItem);
            }
        });
    }

    @Override
    public void onItemsAdded(BaseItem... added) {
    }

    /**
     * A renamed or otherwise changed file is shown with its new data.
     */
    @Override
    public void onItemsUpdated(BaseItem... updated) {
        for (final BaseItem item : updated) {
            // Matched by id. The new object replaces fileItem, and both the bar and the content
            // are refreshed from it.
            if (item instanceof FileItem && item.id == fileItem.id) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fileItem = (FileItem) item;
                        bottomHolder.bindItem(fileItem);
                        initActionContent();
                    }
                });
            }
        }
    }

    /**
     * The shown file was deleted: nothing is left to show.
     */
    @Override
    public void onItemsRemoved(BaseItem... removed) {
        for (BaseItem item : removed) {
            // Removing the shown file closes the preview.
            if (item.id == fileItem.id) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public String getPageName() {
        // The simple class name identifies this page.
        return PreviewBrowserActivity.class.getSimpleName();
    }
}
