/*
 * Runs the bookmark ("common use") actions of a page and opens the spaces, folders and files a
 * bookmark points to. Marking and unmarking show a tagged wait message, send an analytics event,
 * then call BookmarkApi through NetEngine. On completion they dismiss that message, show a toast,
 * update the local stores (BookMarkService, DepartmentService, FileFolderService) and call
 * IBookMarkView.onBookMarkChanged. Pinning follows the same pattern but has no wait message and no
 * analytics event. Navigation reaches other modules through ARouter service lookups and needs the
 * page to be a FragmentStackContext for in-place jumps.
 */
package com.cybezo.file.bookmark;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.api.BookmarkApi;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.fragmentstack.FragmentStackContext;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.file.R;
import com.cybezo.file.bookmark.view.IBookMarkView;
import com.cybezo.model.DataTypes;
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
import com.cybezo.net.scene.response.NetResponse;
import com.cybezo.service.file.IFileRouterService;
import com.cybezo.service.file.IFolderListService;
import com.cybezo.service.preview.IPreviewService;

public class BookMarkPresenter extends BaseEventPresenter {
    /**
     * Receives every onBookMarkChanged call made after a request completes.
     */
    IBookMarkView view;

    public BookMarkPresenter(@NonNull BasePageInterface page, IBookMarkView view) {
        super(page);
        this.view = view;
    }

    /**
     * Maps a menu label back to an action by comparing it with the resource strings the swipe menu
     * is built from. Returns false only for labels it does not know, so the caller can handle
     * those itself. A top label with a bean that is not a BookMarkItem still returns true,
     * although no request is sent.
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
     * The wait message is tagged, and LoadingBuilder.dismiss must use the same tag. Mark and unmark use
     * different tags so one cannot dismiss the other's message.
     */
    public void markCommonUse(BookMarkType bookMarkType, long itemId, IBookMarkBean bean) {
        showMessage(getStringRes(R.string.please_wait_with_ending), "bookmark_loading");
        AnalysisManager.trackEvent(getContext(), EventType.Send_Request_mark);
        // On success the response's frequent_used_item is the server's new bookmark record.
        NetEngine.request(BookmarkApi.addBookmark(bookMarkType, itemId)).enqueue(new CompleteListener<DataTypes.BookMarkAddResponse>() {
            @Override
            protected void onComplete(NetResponse<DataTypes.BookMarkAddResponse> result) {
                LoadingBuilder.dismiss(getPage().getSupportFragmentManager(), "bookmark_loading");
                // A null error counts as success, and result.data is then read without a null
                // check.
                if (result.error == null) {
                    BookMarkItem bookMarkItem = result.data.frequent_used_item;
                    // bindBean copies the local object onto the server record before syncItem
                    // stores it, so the stored bookmark carries its department, user or item. For
                    // example, marking Department d sets d on the record, stores the record in
                    // BookMarkService and, because the type is department, replaces d in
                    // DepartmentService.
                    if (bean != null && bookMarkItem != null) {
                        bindBean(bookMarkItem, bean);
                        syncItem(bookMarkItem);
                    }
                    showToast(getStringRes(R.string.set_common_use_success));
                    // The bean is flagged and the view told even when the server returned no
                    // record, so the UI still shows the mark.
                    if (bean != null) {
                        bean.setMarked(true);
                        view.onBookMarkChanged(bean, true);
                    }
                } else {
                    showToast(getStringRes(R.string.set_common_use_fail));
                }
            }
        });
    }

    /**
     * Unlike markCommonUse, bean must not be null here: removeBookMark and setMarked dereference
     * it on success.
     */
    public void unmarkCommonUse(final BookMarkType bookMarkType, final long itemId, final IBookMarkBean bean) {
        showMessage(getStringRes(R.string.please_wait_with_ending), "bookmark_delete");
        AnalysisManager.trackEvent(getContext(), EventType.Send_Request_unMark);
        NetEngine.request(BookmarkApi.deleteBookmark(bookMarkType, itemId)).enqueue(new CompleteListener() {
            @Override
            protected void onComplete(NetResponse result) {
                LoadingBuilder.dismiss(getPage().getSupportFragmentManager(), "bookmark_delete");
                if (result.error == null) {
                    showToast(getStringRes(R.string.delete_common_use_success));
                    // The bookmark is removed from the local stores first, and only then is the
                    // bean's flag cleared and the view notified.
                    removeBookMark(bean);
                    bean.setMarked(false);
                    view.onBookMarkChanged(bean, false);
                } else {
                    showToast(getStringRes(R.string.delete_common_use_fail));
                }
            }
        });
    }

    public void toggleTop(final BookMarkItem bookMarkItem) {
        // The target state is computed once and captured, so the messages use the requested state.
        // The item is changed only once the server has accepted it.
        final boolean isTop = !bookMarkItem.isTop();
        // Uses the bookmark's own id, not its target item id as mark and unmark do.
        NetEngine.request(BookmarkApi.setBookmarkTop(bookMarkItem.getId(), isTop)).enqueue(new CompleteListener<DataTypes.SimpleResponse>() {
            @Override
            public void onComplete(NetResponse<DataTypes.SimpleResponse> result) {
                if (result.error == null) {
                    showToast(getStringRes(isTop ? R.string.success_top : R.string.cancel_set_top_success));
                    // top holds the time of pinning in seconds; 0 means not pinned.
                    bookMarkItem.setTop(isTop ? System.currentTimeMillis() / 1000 : 0L);
                    // Persists the new top value locally. The view is told true because the
                    // bookmark itself still exists.
                    BookMarkService.getInstance().replace(bookMarkItem);
                    view.onBookMarkChanged(bookMarkItem, true);
                } else {
                    showToast(getStringRes(isTop ? R.string.fail_set_top : R.string.cancel_set_top_fail));
                }
            }
        });
    }

    /**
     * The bookmark button of a space was tapped: the space is marked as common use, or unmarked
     * when it is marked already.
     */
    public void onBookMarkClicked(Context context, SpaceType spaceType) {
        // The SpaceType acts as the bean, so the request callbacks flip its marked flag and the
        // next tap takes the other branch.
        if (spaceType.isMarked()) {
            unmarkCommonUse(spaceType.getBookMarkType(), spaceType.getItemId(), spaceType);
        } else {
            markCommonUse(spaceType.getBookMarkType(), spaceType.getItemId(), spaceType);
        }
    }

    /**
     * Opens the department's space in the page's fragment stack.
     */
    public void jumpToPage(Context context, Department department) {
        // Nothing opens when the page is not part of a fragment stack.
        FragmentStackContext stackContext = getStackContext();
        if (stackContext != null) {
            getFileRouter().gotoDepartment(stackContext, department, true);
        }
    }

    /**
     * Opens the folders that the external enterprise or user shares with the user.
     */
    public void jumpToPage(Context context, DataTypes.ExternalCoactor coactor) {
        FragmentStackContext stackContext = getStackContext();
        if (stackContext != null) {
            getFileRouter().gotoExternalCollabFolder(stackContext, coactor, new Bundle(), true);
        }
    }

    /**
     * Opens the space (personal or collaboration space) in the page's fragment stack.
     */
    public void jumpToPage(Context context, SpaceType spaceType) {
        FragmentStackContext stackContext = getStackContext();
        if (stackContext != null) {
            getFileRouter().gotoDirector(stackContext, new SpaceLocation(spaceType), new Bundle());
        }
    }

    /**
     * The pages that jump are fragments of a fragment stack; others can't open a space in place.
     */
    private FragmentStackContext getStackContext() {
        return getPage() instanceof FragmentStackContext ? (FragmentStackContext) getPage() : null;
    }

    private IFileRouterService getFileRouter() {
        // The router service is looked up by path on every call rather than cached.
        return (IFileRouterService) ARouter.getInstance().build(IFileRouterService.PATH).navigation();
    }

    /**
     * A null item does nothing. File bookmarks open in the preview service, and every other type
     * is turned into a SpaceLocation for the folder browser.
     */
    public void openItem(BookMarkItem item) {
        if (item != null) {
            BookMarkType bookMarkType = item.getBookMarkType();
            if (bookMarkType == BookMarkType.file) {
                ((IPreviewService) ARouter.getInstance().build("/preview/service/PreviewService").navigation()).previewFileWithOptions(getPage().getBaseActivity(), (FileItem) item.getItem(), false, null, false);
            } else {
                SpaceLocation location = null;
                // Enterprise, user and department bookmarks build the space from the linked
                // object. A type not listed here leaves location null, and nothing opens.
                switch (bookMarkType) {
                    case collab:
                        location = new SpaceLocation(new SpaceType(SpaceType.Type.collab_space));
                        break;
                    case own:
                        location = new SpaceLocation(new SpaceType(SpaceType.Type.personal_space));
                        break;
                    case enterprise:
                        location = new SpaceLocation(new SpaceType(item.getEnterprise()));
                        break;
                    case user:
                        location = new SpaceLocation(new SpaceType(item.getUser()));
                        break;
                    case department:
                        location = new SpaceLocation(new SpaceType(item.getDepartment()));
                        break;
                    case folder:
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
     * The instanceof checks are tried in order and the first match wins. A SpaceType that is
     * neither personal nor collaboration leaves the record unchanged. For example, a personal
     * space with item count 5 becomes setOwn(new Data(5)), which BookMarkCommonItemDelegate shows
     * as the count.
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
     * The bookmark is always stored first. Only department, file and folder bookmarks also write
     * their linked object, and a null link is skipped; other types update BookMarkService alone.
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
     * Deletes by item id and type, then writes the bean, or a BookMarkItem's linked department or
     * item, back to its own store.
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
