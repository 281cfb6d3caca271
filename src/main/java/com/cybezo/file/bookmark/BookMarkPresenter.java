package com.cybezo.file.bookmark;

import android.support.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.api.BookmarkApi;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.StatusController;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.file.R;
import com.cybezo.file.bookmark.view.IBookMarkView;
import com.cybezo.model.Enterprise;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.coredata.BookMarkService;
import com.cybezo.model.coredata.DepartmentService;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.model.user.User;
import com.cybezo.net.scene.CompleteListener;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetResult;
import com.cybezo.service.file.IFolderListService;
import com.cybezo.service.preview.IPreviewService;

/**
 * Presenter for bookmark ("common use") actions: mark, unmark, pin and open. It keeps the local
 * bookmark, department and file stores in step with server results and reports each outcome to the
 * view.
 */
public class BookMarkPresenter extends BaseEventPresenter {
    IBookMarkView view;

    public BookMarkPresenter(@NonNull BasePageInterface page, IBookMarkView view) {
        super(page);
        this.view = view;
    }

    /**
     * Matches the menu label against localized strings and returns true when handled. Both pin
     * labels go to toggleTop, which flips the item's current state and ignores which label was
     * chosen. Only BookMarkItem beans are pinned, but any pin label still returns true.
     */
    public boolean handleMenuAction(IBookMarkBean bean, String actionName) {
        if (getStringRes(R.string.set_as_common_use).equals(actionName)) {
            markCommonUse(bean.getBookMarkType(), bean.getItemId(), bean);
        } else if (getStringRes(R.string.delete_common_use).equals(actionName)) {
            unmarkCommonUse(bean.getBookMarkType(), bean.getItemId(), bean);
        } else if (getStringRes(R.string.cancel_from_top).equals(actionName) ||
                getStringRes(R.string.set_to_top).equals(actionName)) {
            if (bean instanceof BookMarkItem) {
                toggleTop((BookMarkItem) bean);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * The wait message is tagged, and stopMessage must use the same tag. Mark and unmark use
     * different tags so one cannot dismiss the other's message.
     */
    public void markCommonUse(BookMarkType bookMarkType, long itemId, IBookMarkBean bean) {
        showMessage(getStringRes(R.string.please_wait_with_ending), "bookmark_loading");
        AnalysisManager.trackEvent(getContext(), EventType.Send_Request_mark);
        NetEngine.getInstance().request(BookmarkApi.addBookmark(bookMarkType, itemId)).enqueue(new CompleteListener<BookMarkItem>() {
            @Override
            protected void onComplete(NetResult<BookMarkItem> result) {
                // Dismissed before branching, so the wait message also ends on failure.
                stopMessage("bookmark_loading");
                if (result.isSuccess()) {
                    // Binding and store sync run only when both the local bean and the server
                    // result exist. The view is still told of success with a result that may be
                    // null.
                    if (bean != null && result.result != null) {
                        // Binding happens before syncItem so the stores receive the department or
                        // item carried by the bookmark.
                        bindBean(result.result, bean);
                        syncItem(result.result);
                    }
                    StatusController.showMessage(view.getContentView(), getStringRes(R.string.set_common_use_success));
                    view.handleMarkResult(true, result.result, bean);
                } else {
                    StatusController.showMessage(view.getContentView(), getStringRes(R.string.set_common_use_fail));
                }
            }
        });
    }

    /**
     * Local cleanup runs only after the server confirms the delete; a failed delete leaves the
     * cached bookmark in place.
     */
    public void unmarkCommonUse(final BookMarkType bookMarkType, final long itemId, final IBookMarkBean bean) {
        showMessage(getStringRes(R.string.please_wait_with_ending), "bookmark_delete");
        AnalysisManager.trackEvent(getContext(), EventType.Send_Request_unMark);
        NetEngine.getInstance().request(BookmarkApi.deleteBookmark(bookMarkType, itemId)).enqueue(new CompleteListener() {
            @Override
            protected void onComplete(NetResult result) {
                stopMessage("bookmark_delete");
                if (result.isSuccess()) {
                    StatusController.showMessage(view.getContentView(), getStringRes(R.string.delete_common_use_success));
                    // bean must be non-null here, because removeBookMark reads its id and type.
                    removeBookMark(bean);
                    view.handleMarkResult(false, null, bean);
                } else {
                    StatusController.showMessage(view.getContentView(), getStringRes(R.string.delete_common_use_fail));
                }
            }
        });
    }

    public void toggleTop(final BookMarkItem bookMarkItem) {
        // The target state is computed once and captured, so the messages and updateTop use the
        // requested state. This method never changes the item; the view applies the new state
        // through updateTop.
        final boolean isTop = !bookMarkItem.isTop();
        NetEngine.getInstance().request(BookmarkApi.setBookmarkTop(bookMarkItem.getId(), isTop)).enqueue(new CompleteListener<BaseItem>() {
            @Override
            public void onComplete(NetResult<BaseItem> result) {
                if (result.isSuccess()) {
                    StatusController.showMessage(view.getContentView(), getStringRes(isTop ? R.string.success_top : R.string.cancel_set_top_success));
                    view.updateTop(isTop, bookMarkItem);
                } else {
                    StatusController.showMessage(view.getContentView(), getStringRes(isTop ? R.string.fail_set_top : R.string.cancel_set_top_fail));
                }
            }
        });
    }

    /**
     * A null item is ignored. Files open in preview and every other type opens in a folder
     * browser. Any type with no case in the switch leaves location null, and then nothing opens.
     */
    public void openItem(BookMarkItem item) {
        if (item != null) {
            BookMarkType bookMarkType = item.getBookMarkType();
            // For files, getItem() must hold a FileItem, or the cast throws.
            if (bookMarkType == BookMarkType.file) {
                ((IPreviewService) ARouter.getInstance().build("/preview/service/PreviewService").navigation()).previewFileWithOptions(getPage().getBaseActivity(), (FileItem) item.getItem(), false, null, false);
            } else {
                SpaceLocation location = null;
                switch (bookMarkType) {
                    case collab:
                        location = new SpaceLocation(new SpaceType(SpaceType.Type.collab_space));
                        break;
                    case own:
                        location = new SpaceLocation(new SpaceType(SpaceType.Type.personal_space));
                        break;
                    case enterprise:
                        // Enterprise, user and department spaces are built from the object carried
                        // by the bookmark.
                        location = new SpaceLocation(new SpaceType(item.getEnterprise()));
                        break;
                    case user:
                        location = new SpaceLocation(new SpaceType(item.getUser()));
                        break;
                    case department:
                        location = new SpaceLocation(new SpaceType(item.getDepartment()));
                        break;
                    case folder:
                        // For folders, getItem() must hold a FolderItem, or the cast throws.
                        location = new SpaceLocation((FolderItem) item.getItem());
                        break;
                }
                if (location != null) {
                    ((IFolderListService) ARouter.getInstance().build("/folderlist/service/FolderListService").navigation()).gotoSimpleFolderBrowser(page.getBaseActivity(), location, "");
                }
            }
        }
    }

    /**
     * Copies the local object into the matching field of the server's bookmark, and the first
     * instanceof match wins. For SpaceType, only personal and collab spaces are bound, using the
     * local item count; other space types leave the bookmark unchanged.
     */
    public void bindBean(BookMarkItem bookMarkItem, IBookMarkBean bean) {
        if (bean instanceof Department) {
            bookMarkItem.setDepartment((Department) bean);
        } else if (bean instanceof User) {
            bookMarkItem.setUser((User) bean);
        } else if (bean instanceof Enterprise) {
            bookMarkItem.setEnterprise((Enterprise) bean);
        } else if (bean instanceof BaseItem) {
            bookMarkItem.setItem((BaseItem) bean);
        } else if (bean instanceof SpaceType) {
            SpaceType spaceType = (SpaceType) bean;
            if (spaceType.isType(SpaceType.Type.personal_space)) {
                bookMarkItem.setOwn(new BookMarkItem.Data(((SpaceType) bean).getItemCount()));
            } else if (spaceType.isType(SpaceType.Type.collab_space)) {
                bookMarkItem.setCollab(new BookMarkItem.Data(((SpaceType) bean).getItemCount()));
            }
        }
    }

    /**
     * The bookmark is always written to its store. Only department, file and folder bookmarks also
     * refresh their target's own record, and null targets are skipped.
     */
    final void syncItem(BookMarkItem bookMarkItem) {
        BookMarkService.getInstance().replace(bookMarkItem);
        if (BookMarkType.department.equals(bookMarkItem.getBookMarkType())) {
            if (bookMarkItem.getDepartment() != null)
                DepartmentService.getInstance(getContext()).replace(bookMarkItem.getDepartment());
        } else if (BookMarkType.file.equals(bookMarkItem.getBookMarkType()) || BookMarkType.folder.equals(bookMarkItem.getBookMarkType())) {
            if (bookMarkItem.getItem() != null)
                FileFolderService.getInstance().replace(bookMarkItem.getItem());
        }
    }

    /**
     * The bean is either the raw target (Department or BaseItem) or a BookMarkItem wrapping one;
     * in the wrapper case the target is taken from the wrapper. User, Enterprise and SpaceType
     * beans only lose the bookmark record.
     */
    private void removeBookMark(IBookMarkBean bean) {
        BookMarkService.getInstance().delete(bean.getItemId(), bean.getBookMarkType());
        if (bean instanceof Department) {
            DepartmentService.getInstance(getContext()).replace((Department) bean);
        } else if (bean instanceof BaseItem) {
            FileFolderService.getInstance().replace((BaseItem) bean);
        } else if (bean instanceof BookMarkItem) {
            BookMarkItem item = (BookMarkItem) bean;
            if (BookMarkType.department.equals(item.getBookMarkType())) {
                if (item.getDepartment() != null)
                    DepartmentService.getInstance(getContext()).replace(item.getDepartment());
            } else if (BookMarkType.file.equals(item.getBookMarkType()) || BookMarkType.folder.equals(item.getBookMarkType())) {
                if (item.getItem() != null)
                    FileFolderService.getInstance().replace(item.getItem());
            }
        }
    }
}
