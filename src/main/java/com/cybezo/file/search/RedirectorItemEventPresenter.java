package com.cybezo.file.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.base.item.BaseItemHolder;
import com.cybezo.file.bookmark.BookMarkPresenter;
import com.cybezo.file.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.file.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.file.folderlist.callback.IItemEventUpdate;
import com.cybezo.file.folderlist.common.ItemEventProcesser;
import com.cybezo.file.folderlist.offline.OfflineEventPresenter;
import com.cybezo.file.folderlist.subscribe.SubscribePresenter;
import com.cybezo.file.preview.ReturnPreviewProcessor;
import com.cybezo.file.upload.FileUploadPresenter;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.SearchItem;

/**
 * Item events of pages listing items from anywhere (search hits, bookmarks) rather than one
 * folder: the page adds the sub-presenters it needs, and the more buttons of its rows open the
 * item's operation menu.
 */
public class RedirectorItemEventPresenter extends ItemEventProcesser {

    public RedirectorItemEventPresenter(BasePageInterface pageInterface, IItemEventUpdate eventListener) {
        super(pageInterface, eventListener);
    }

    /**
     * Lets processor handle its menu actions and results: a BookMarkPresenter, SubscribePresenter,
     * OfflineEventPresenter, ItemCopyMoveEventProcessor, ReturnPreviewProcessor, FileUploadPresenter
     * or CreateFolderPresenter. One of a kind is kept; a later one replaces it.
     */
    public void addEventProcessor(BaseEventPresenter processor) {
        if (processor instanceof BookMarkPresenter) {
            setBookMarkPresenter((BookMarkPresenter) processor);
        } else if (processor instanceof SubscribePresenter) {
            setSubscribePresenter((SubscribePresenter) processor);
        } else if (processor instanceof OfflineEventPresenter) {
            setOfflinePresenter((OfflineEventPresenter) processor);
        } else if (processor instanceof ItemCopyMoveEventProcessor) {
            setCopyMoveProcessor((ItemCopyMoveEventProcessor) processor);
        } else if (processor instanceof ReturnPreviewProcessor) {
            setReturnPreviewProcessor((ReturnPreviewProcessor) processor);
        } else if (processor instanceof FileUploadPresenter) {
            setFileUploadPresenter((FileUploadPresenter) processor);
        } else if (processor instanceof CreateFolderPresenter) {
            setCreateFolderPresenter((CreateFolderPresenter) processor);
        } else {
            throw new IllegalArgumentException("not an item event processor: " + processor);
        }
    }

    /**
     * Makes the more button of a row holder open the operation menu of the item it shows (a
     * search hit's item included). Holders of other rows are left alone.
     */
    public void bindEvent(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof BaseItemHolder)) {
            return;
        }
        final BaseItemHolder itemHolder = (BaseItemHolder) holder;
        itemHolder.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object data = itemHolder.getBindData();
                BaseItem item = data instanceof SearchItem ? ((SearchItem) data).getItem()
                        : data instanceof BaseItem ? (BaseItem) data : null;
                if (item != null) {
                    openOperateMenu(item);
                }
            }
        });
    }
}
