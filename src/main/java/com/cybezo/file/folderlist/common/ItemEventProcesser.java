/*
 * Turns the actions a user picks for a file or folder item into work: previews, sharing, deleting,
 * renaming, locking, creating, reviewing, comments and downloads. Menus opened by openOperateMenu,
 * openOptionMenu and openSelectMenu pass the picked entry's text to handleItemMenuClick. That
 * method first offers the key to the delegate presenters and processors, then matches it against
 * localized string resources. Results reach the page through the IItemEventUpdate listener, which
 * may be null, and through onActivityResult for screens started for a result. Child permission
 * checks for sharing and deleting go through checkItemPermissions, which completes when the action
 * may go ahead and emits false when it may not.
 */
package com.cybezo.file.folderlist.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.fragmentstack.FragmentStackContext;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.file.R;
import com.cybezo.file.bookmark.BookMarkPresenter;
import com.cybezo.file.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.file.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.file.creatfolder.presenter.SimpleCreateItemInterface;
import com.cybezo.file.creatfolder.presenter.CreateType;
import com.cybezo.file.folderlist.ItemMenuCreator;
import com.cybezo.file.folderlist.RenameFileActivity;
import com.cybezo.file.folderlist.callback.IItemEventUpdate;
import com.cybezo.file.folderlist.offline.OfflineEventPresenter;
import com.cybezo.file.folderlist.property.ItemPropertyActivity;
import com.cybezo.file.folderlist.subscribe.SubscribePresenter;
import com.cybezo.file.folderlist.tag.TagListActivity;
import com.cybezo.file.preview.ReturnPreviewProcessor;
import com.cybezo.file.preview.exportfile.FileDownloadActivity;
import com.cybezo.file.preview.processor.PrinterEventProcessor;
import com.cybezo.file.upload.FileUploadPresenter;
import com.cybezo.file.upload.UploadType;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.model.sort.Sort;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.comment.ICommentService;
import com.cybezo.service.feed.IFeedService;
import com.cybezo.service.file.FolderTag;
import com.cybezo.service.file.IFileRouterService;
import com.cybezo.service.miniapp.ICollectionRouteService;
import com.cybezo.service.miniapp.IReviewRouteService;
import com.cybezo.service.miniapp.IShareRouteService;
import com.cybezo.service.permission.PermissionsManager;
import com.cybezo.service.preview.IPreviewService;
import com.garvonix.aop.annotation.Intercept;
import com.garvonix.aop.annotation.MainThread;
import com.garvonix.aop.annotation.Permission;
import com.garvonix.aop.annotation.PermissionDenied;
import com.garvonix.aop.annotation.PermissionNoAskDenied;
import com.garvonix.aop.utils.permission.FContextInter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Item事件处理
 */

public class ItemEventProcesser extends BaseEventPresenter implements FContextInter {
    /**
     * Built in the constructor and never null, so handleItemMenuClick asks it about every key
     * without a null check, unlike the optional delegates below.
     */
    private final PrinterEventProcessor printerProcessor;
    /**
     * Receives added, updated and removed items. It is null when the one-argument constructor is
     * used, so every use in this class checks it first.
     */
    IItemEventUpdate eventListener;
    /**
     * Taken from the page at construction and used for string lookups, starting screens, toasts
     * and as the holder for the share dialogs.
     */
    BaseActivity activity;

    /**
     * The optional delegates below are injected through the setters near the end of the class.
     * handleItemMenuClick and onActivityResult skip them when they are null, so a page only gets
     * the menu actions whose delegates it sets.
     */
    private BookMarkPresenter bookMarkPresenter;
    private SubscribePresenter subscribePresenter;
    private OfflineEventPresenter offlinePresenter;
    private ItemCopyMoveEventProcessor copyMoveProcessor;
    private FileUploadPresenter fileUploadPresenter;
    private CreateFolderPresenter createFolderPresenter;
    private ReturnPreviewProcessor returnPreviewProcessor;
    /**
     * Runs the server calls for withdrawing approval and deleting items, and reports back through
     * OnItemOperatorCallback success and error methods.
     */
    ItemOperatorHelper operatorHelper;

    /**
     * Builds the processor with no update listener, so created, renamed, deleted and subscribed
     * items are not reported back to the page.
     */
    public ItemEventProcesser(BasePageInterface pageInterface) {
        this(pageInterface, null);
    }

    public ItemEventProcesser(BasePageInterface pageInterface, IItemEventUpdate eventListener) {
        super(pageInterface);

        activity = pageInterface.getBaseActivity();
        operatorHelper = ItemOperatorHelper.getInstance(activity);
        this.eventListener = eventListener;
        // This constructor-built subscribe presenter forwards each subscription change to
        // eventListener as an item update. setSubscribePresenter replaces it later if a page needs
        // a different one.
        subscribePresenter = new SubscribePresenter(pageInterface);
        subscribePresenter.setSubscribeUpdateListener(new SubscribePresenter.SubscribeUpdateSuc() {
            @Override
            public void subscribeSuc(boolean isSubscribe, BaseItem item) {
                if (ItemEventProcesser.this.eventListener != null) {
                    ItemEventProcesser.this.eventListener.onItemsUpdated(item);
                }
            }
        });
        // Created folders and files, including documents started from the create menu, are
        // reported to eventListener as additions, with the location and create type dropped.
        createFolderPresenter = new CreateFolderPresenter(pageInterface, new SimpleCreateItemInterface() {
            @Override
            public void onFolderCreated(FolderItem item, SpaceLocation location) {
                if (ItemEventProcesser.this.eventListener != null) {
                    ItemEventProcesser.this.eventListener.onItemsAdded(item);
                }
            }

            @Override
            public void onFileCreated(FileItem item, SpaceLocation location, CreateType type) {
                if (ItemEventProcesser.this.eventListener != null) {
                    ItemEventProcesser.this.eventListener.onItemsAdded(item);
                }
            }
        });
        // Created last and never replaced, so handleItemMenuClick can call it directly.
        printerProcessor = new PrinterEventProcessor(pageInterface);
    }

    /**
     * Asks the preview to update state only for picture files already present in the
     * FileFolderService cache. A picture that is not cached, or any non-picture file, gives false.
     * No file list is passed.
     */
    public void previewFile(FileItem fileItem, boolean fromFile) {
        boolean updataState = CybezoFileCache.isPictureItem(fileItem) && FileFolderService.getInstance().getCacheItem(fileItem.id) != null;
        previewFileInList(fileItem, updataState, null, fromFile);
    }

    /**
     * Same as previewFile with fromFile false.
     */
    public void previewItem(FileItem fileItem) {
        previewFile(fileItem, false);
    }

    /**
     * When the item's permissions are missing, only the no-permission dialog shows and nothing
     * else happens. Otherwise the routed preview service opens the file if the parsed permissions
     * allow preview, or a toast explains why not. fileItems may be null, as it is from
     * previewFile.
     */
    public void previewFileInList(FileItem fileItem, boolean updataState, ArrayList<FileItem> fileItems, boolean fromFile) {
        if (!checkNoPermission(getContext(), page.getSupportFragmentManager(), fileItem)) {
            if (PermissionsManager.canPreview(fileItem.parsePermissions())) {
                ((IPreviewService) ARouter.getInstance().build("/preview/service/PreviewService").navigation())
                        .previewFileWithOptions(activity, fileItem, updataState, fileItems, fromFile);
            } else {
                MessageToast.showText(activity, getStringRes(R.string.no_permission_preview));
            }
        }
    }

    /**
     * Previews inside a given list of files with fromFile false.
     */
    public void previewFileWithList(FileItem fileItem, boolean updataState, ArrayList<FileItem> fileItems) {
        previewFileInList(fileItem, updataState, fileItems, false);
    }

    /**
     * key is the visible text of the picked menu entry, so every branch compares it with a
     * localized string. Delegates are asked first in a fixed order and the first that claims the
     * key wins, so later delegates never see it. All branches handled in this method end by
     * returning false, so true means a delegate, the printer processor, or a folder-only collab or
     * create handler took the key.
     */
    public boolean handleItemMenuClick(BaseItem item, String key) {
        //item 可能是folder也可能是file 更新的状态应该更精确。
        if (activity == null || item == null || TextUtils.isEmpty(key)) return false;
        if (bookMarkPresenter != null && bookMarkPresenter.handleMenuAction(item, key)) {
            return true;
        }
        if (subscribePresenter != null && subscribePresenter.handleMenuAction(item, key)) {
            return true;
        }
        if (offlinePresenter != null && offlinePresenter.handleMenuAction(item, key)) {
            return true;
        }
        if (copyMoveProcessor != null && copyMoveProcessor.handleMenuAction(item, key)) {
            return true;
        }
        if (printerProcessor.operateItem(item, key)) return true;

        if (returnPreviewProcessor != null && returnPreviewProcessor.handleMenuAction(item, key)) return true;

        // Collab and create entries apply only to folders. Create entries target a SpaceLocation
        // built from that folder.
        if (item instanceof FolderItem) {
            if (handleCollabMenuClick((FolderItem) item, key)) return true;

            FolderItem folder = (FolderItem) item;

            if (handleCreateMenuClick(new SpaceLocation(folder), key)) return true;
        }

        if (activity.getString(R.string.share).equals(key)) {
            // Items under behavior review must have their approval withdrawn first. The dialog's
            // positive button calls withdrawApproval and shares only after it succeeds, with
            // failures going to handleError. Every button dismisses the dialog.
            if (item.is_need_behavior_review) {
                SimpleDialogBuilder.builder()
                        .negativeText(getStringRes(R.string.ask_next))
                        .positiveText(getStringRes(R.string.continue_operate))
                        .clickListener(((DialogInterface dialog, int which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                operatorHelper.withdrawApproval(item.getId(), new ItemOperatorHelper.OnItemOperatorCallback<DataTypes.SimpleResponse>() {
                                    @Override
                                    public void onSuccess(DataTypes.SimpleResponse response) {
                                        shareItem(activity, item);
                                    }

                                    @Override
                                    public void onError(Exception error) {
                                        handleError(error);
                                    }
                                });
                            }
                            dialog.dismiss();
                        }))
                        .title(getStringRes(R.string.tip_for_need_approve))
                        .build().show(getPage().getSupportFragmentManager(), "item_encrypted_dialog");
            } else {
                shareItem(activity, item);
            }


        } else if (activity.getString(R.string.label).equals(key)) {
            // The label entry opens the tag list for the item.
            openTagList(activity, item);
        } else if (activity.getString(R.string.rename).equals(key)) {
            renameItem(item);
        } else if (activity.getString(R.string.delete).equals(key)) {
            deleteItem(item);
        } else if (activity.getString(R.string.property).equals(key) || activity.getString(R.string.property).equals(key)) {
            openProperty(activity, item);
        } else if (activity.getString(R.string.save_to_photo).equals(key)) {

            // Encrypted items cannot be saved to the photo gallery. Other items open
            // ImageSaveToPhoto with the item under "ItemInfo" and a fade transition.
            if (item.is_encrypted) {
                MessageToast.showText(getContext(), getStringRes(R.string.encrypted_not_support_save));
            } else {
                Intent it = new Intent(activity, ImageSaveToPhoto.class);
                it.putExtra("ItemInfo", item);
                activity.startActivity(it);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } else if (key.startsWith(activity.getString(R.string.comment))) {
            openComments(activity, item);
        } else if (activity.getString(R.string.send_review).equals(key)) {
            // Returns early without starting a review for items under behavior review (with an
            // info toast) or lacking preview permission (silently). reviewItems repeats its own
            // checks for list callers.
            if (item.is_need_behavior_review) {
                MessageToast.showTyped(getContext(), getStringRes(R.string.behavior_review_tips), ToastType.info);
                return false;
            }
            if (!PermissionsManager.canPreview(item.parsePermissions())) {
                return false;
            }
            List<BaseItem> items = new ArrayList<>();
            items.add(item);
            reviewItems(activity, items);
        } else if (activity.getString(R.string.manage_my_review).equals(key)) {
            ((IReviewRouteService) ARouter.getInstance().build("/miniapp/service/ReviewRouteService").navigation()).startReview(activity, item);
        } else if (activity.getString(R.string.manage_my_share).equals(key)) {
            // The analytics click event is tracked before the share-by-link flow, which skips the
            // child permission check that the plain share entry runs.
            AnalysisManager.trackEvent(page.getContext(), EventType.Click_FileMore_Share);
            shareItemByLink(activity, item);
        } else if (activity.getString(R.string.initiate_collection).equals(key)) {
            ((ICollectionRouteService) ARouter.getInstance().build("/miniapp/service/CollectionRouteService").navigation()).openCollection(activity, item);
        } else if (activity.getString(R.string.manage_collections).equals(key)) {
            ((ICollectionRouteService) ARouter.getInstance().build("/miniapp/service/CollectionRouteService").navigation()).openCollectionOrNull(activity, item);
        } else if (getStringRes(R.string.downloaded_origin_file).equals(key)) {
            // Only file items can be downloaded or sent, and a folder falls through with no
            // message. The download entry goes through openCommentsWithPermission, whose body
            // calls downloadFile.
            FileItem fileItem = asFileItem(item);
            if (fileItem != null) {
                openCommentsWithPermission(activity, fileItem);
            }
        } else if (getStringRes(R.string.share_origin_file).equals(key)) {
            FileItem fileItem = asFileItem(item);
            if (fileItem != null) {
                sendFileWithPermission(activity, fileItem);
            }
        } else if (getStringRes(R.string.see_feeds).equals(key)) {
            // Folders open on the feed tab of their detail page when the page can stack fragments.
            // Everything else, including folders on other pages, goes to the feed service with
            // both flags false.
            if (item.isFolder() && item instanceof FolderItem && getPage() instanceof FragmentStackContext) {
                ((IFileRouterService) ARouter.getInstance().build("/file/service/FileRouterService").navigation())
                        .gotoFolderDetail(((FragmentStackContext) getPage()), (FolderItem) item, FolderTag.feed.name(), new Bundle(), true);
            } else {
                ((IFeedService) ARouter.getInstance().build("/feed/service/FeedService").navigation()).gotoFeedItem(page.getBaseActivity(), item, false, false);
            }
        } else if (getStringRes(R.string.lock_file).equals(key)) {
            // Lock and unlock each ask for confirmation before any request is sent.
            showLockDialog(item);
        } else if (getStringRes(R.string.unlock_file).equals(key)) {
            showUnlockDialog(item);
        } else {
            // An unrecognized key returns false so the caller can try other handlers.
            return false;
        }
        return false;
    }

    private FileItem asFileItem(BaseItem item) {
        return item instanceof FileItem ? (FileItem) item : null;
    }

    /**
     * Maps create-menu texts to an upload, a scan, or a typed create through
     * createFolderPresenter, all aimed at the given location. Returns true for each recognized key
     * and false otherwise, which handleItemMenuClick uses to stop matching.
     */
    public boolean handleCreateMenuClick(SpaceLocation fileItem, String key) {
        if (getStringRes(R.string.create_folder).equals(key)) {
            createNewFolder(fileItem, false);
        } else if (getStringRes(R.string.photo).equals(key)) {
            // Image and all-files uploads both start through the static FileUploadPresenter entry
            // with no pre-chosen upload bean. Only the upload type differs.
            FileUploadPresenter.startUploadForItem(getPage(), fileItem, (UploadFileBeen) null, UploadType.image);
        } else if (getStringRes(R.string.take_photo).equals(key)) {
            // The take-photo entry uses the fileUploadPresenter field, which only
            // setFileUploadPresenter assigns, so pages that show this entry need that setter
            // called.
            fileUploadPresenter.takePhotoWithPermission(getPage());
        } else if (getStringRes(R.string.uploadfile).equals(key)) {
            FileUploadPresenter.startUploadForItem(getPage(), fileItem, (UploadFileBeen) null, UploadType.allfiles);
        } else if (getStringRes(R.string.yiqixie_doc).equals(key)) {
            createFolderPresenter.startCreate(fileItem, CreateType.ydoc);
        } else if (getStringRes(R.string.yiqixie_excel).equals(key)) {
            createFolderPresenter.startCreate(fileItem, CreateType.yxls);
        } else if (getStringRes(R.string.scan).equals(key)) {
            FileUploadPresenter.startScanUpload(getPage(), fileItem);
        } else if (getStringRes(R.string.coedit_doc).equals(key)) {
            createFolderPresenter.startCreate(fileItem, CreateType.CoEditDoc);
        } else if (getStringRes(R.string.codeit_xls).equals(key)) {
            createFolderPresenter.startCreate(fileItem, CreateType.CoEditXls);
        } else if (getStringRes(R.string.coedit_ppt).equals(key)) {
            createFolderPresenter.startCreate(fileItem, CreateType.CoEditPPT);
        } else if (getStringRes(R.string.coedit_markdown).equals(key)) {
            createFolderPresenter.startCreate(fileItem, CreateType.markdown);
        } else if (getStringRes(R.string.coedit_flowchart).equals(key)) {
            createFolderPresenter.startCreate(fileItem, CreateType.flowchart);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Starts the newFolder create flow at the location. The created folder reaches eventListener
     * through the constructor's onFolderCreated callback.
     */
    public void createNewFolder(SpaceLocation spaceLocation, boolean quietMode) {
        createFolderPresenter.startCreate(spaceLocation, CreateType.newFolder);
    }

    private boolean handleCollabMenuClick(FolderItem folder, String key) {
        // Any of the three collaboration texts opens the folder detail on its collab tab. The page
        // is cast to FragmentStackContext here without a type check.
        if (activity.getString(R.string.check_collaboration_members).equals(key)
                || getStringRes(R.string.check_collaboration_members_set_permission).equals(key)
                || getStringRes(R.string.check_collaboration_members_check).equals(key)) {
            ((IFileRouterService) ARouter.getInstance().build("/file/service/FileRouterService").navigation())
                    .gotoFolderDetail(((FragmentStackContext) page), folder, FolderTag.collab.name(), new Bundle(), true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * An item locked by another user shows the locked dialog with size 1, so the dialog names the
     * locker. Otherwise RenameFileActivity starts with request code 38, and onActivityResult turns
     * its result into an item update.
     */
    public void renameItem(BaseItem item) {
        if (PermissionsManager.isLockedByOtherUser(item)) {
            showLockedDialog(getContext(), page.getSupportFragmentManager(), 1, item);
        } else {
            Intent intent = new Intent(page.getContext(), RenameFileActivity.class);
            intent.putExtra("ItemInfo", item);
            page.startActivityForResult(intent, 38);
            CybezoAnimationUtils.transitionBottomIn(page.getBaseActivity());
        }
    }

    /**
     * Delegates get the result first, and each returns true if it consumed it. After them, code 38
     * (rename) and code 32 with RESULT_OK are consumed here. Other codes, or non-OK results for
     * these codes, return false so the page can handle them.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (createFolderPresenter != null && createFolderPresenter.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        if (fileUploadPresenter != null && fileUploadPresenter.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        if (copyMoveProcessor != null && copyMoveProcessor.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        if (requestCode == 38 && resultCode == Activity.RESULT_OK) {
            // The renamed item comes back serialized under "ItemInfo", the same key renameItem
            // used to send it.
            BaseItem updateItem = (BaseItem) data.getSerializableExtra("ItemInfo");
            if (eventListener != null) {
                eventListener.onItemsUpdated(updateItem);
            }
            return true;
        }

        // A code 32 result reports the FileItem under "ItemInfo" as updated when both the listener
        // and the item are present. It still counts as consumed when either is missing.
        if (requestCode == 32 && resultCode == Activity.RESULT_OK) {
            if (eventListener != null) {
                FileItem fileItem = (FileItem) data.getSerializableExtra("ItemInfo");
                if (fileItem != null && eventListener != null) {
                    eventListener.onItemsUpdated(fileItem);
                }
            }
            return true;
        }
        return false;

    }

    /**
     * Checks run in order. An item outside the user's enterprise with public link access disabled
     * gets an explanatory dialog. An item without share permission gets nothing. Share-disabled
     * items, and files still being scanned or flagged for sensitive words, get a toast. Anything
     * left goes through the child share-permission check before the link menu opens.
     */
    public void shareItem(BaseActivity activity, BaseItem item) {
        // The dialog title picks the folder or file wording from isFolder, and its single button
        // only dismisses it.
        if (!item.belongToMyEnterprise(AppDataCache.getUserInfo().getEnterprise_id()) && item.is_share_link_public_access_disabled) {
            SimpleDialogBuilder.builder()
                    .title(getStringRes(item.isFolder() ? R.string.only_employee_could_share_this_folder : R.string.only_employee_could_share_this_file))
                    .positiveText(getStringRes(R.string.know))
                    .clickListener(((DialogInterface dialog, int which) -> {
                        dialog.dismiss();
                    }))
                    .build().show(activity.getSupportFragmentManager(), "share_failed_dialog");
        } else if (PermissionsManager.canShare(item.parsePermissions())) {
            if (item.is_share_disabled) {
                MessageToast.showText(getContext(), getStringRes(R.string.file_folder_forbidden_share));
                return;
            } else if (item instanceof FileItem) {
                FileItem fileItem = (FileItem) item;
                if (fileItem.isSensitiveDetecting()) {
                    MessageToast.showText(getContext(), getStringRes(R.string.sensitive_word_detecting));
                    return;
                } else if (fileItem.isSensitiveInvalid()) {
                    MessageToast.showText(getContext(), getStringRes(R.string.sensitive_word_detected_in_file));
                    return;
                }
            }
            List<BaseItem> items = new ArrayList<>();
            items.add(item);
            // subscribeOn io is needed because checkItemPermissions makes a blocking request when
            // the item is a folder. For a file it completes at once without any request.
            checkItemPermissions(items, Permissions.item_share).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean hasPermission) {
                            // only emitted when some children lack the share permission
                            MessageToast.showText(getContext(), getStringRes(R.string.permission_not_allow_operate_tip));
                        }

                        @Override
                        public void onComplete() {
                            // onComplete comes only from a passed check. A failed check emits
                            // false and never completes, so the menu stays hidden and only the
                            // toast shows.
                            showShareLinkMenu(item);
                        }
                    });
        }
    }

    /**
     * The picked channel (its text) goes to the page that makes a link for it.
     */
    final void showShareLinkMenu(BaseItem item) {
        // The share dialog is built with a flag that is true for non-personal users. Each click
        // resolves the share service again and hands it the item and the picked entry's text.
        BottomSlidingNewDialog dialog = ((IShareRouteService) ARouter.getInstance().build("/miniapp/service/ShareRouteService")
                .navigation()).createShareDialog(getContext(), !AppDataCache.getUserInfo().isPersonal_user());
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean bean, View view, int positon) {
                ((IShareRouteService) ARouter.getInstance().build("/miniapp/service/ShareRouteService")
                        .navigation()).shareItemTo(activity, item, bean.text);
            }
        });
        // Shown on the page's activity rather than on the activity field, under a fixed tag.
        dialog.show(getPage().getBaseActivity(), "ShareLinkMenuDialog");
    }

    /**
     * Runs the same enterprise, permission, share-disabled and sensitive-word checks as shareItem,
     * but skips the child permission check. It then hands the item straight to the share service's
     * shareItem.
     */
    public void shareItemByLink(BaseActivity activity, BaseItem item) {
        if (!item.belongToMyEnterprise(AppDataCache.getUserInfo().getEnterprise_id()) && item.is_share_link_public_access_disabled) {
            SimpleDialogBuilder.builder()
                    .title(getStringRes(item.isFolder() ? R.string.only_employee_could_share_this_folder : R.string.only_employee_could_share_this_file))
                    .positiveText(getStringRes(R.string.know))
                    .clickListener(((DialogInterface dialog, int which) -> {
                        dialog.dismiss();
                    }))
                    .build().show(activity.getSupportFragmentManager(), "share_failed_dialog");
        } else if (PermissionsManager.canShare(item.parsePermissions())) {
            if (item.is_share_disabled) {
                MessageToast.showText(getContext(), getStringRes(R.string.file_folder_forbidden_share));
                return;
            } else if (item instanceof FileItem) {
                FileItem fileItem = (FileItem) item;
                if (fileItem.isSensitiveDetecting()) {
                    MessageToast.showText(getContext(), getStringRes(R.string.sensitive_word_detecting));
                    return;
                } else if (fileItem.isSensitiveInvalid()) {
                    MessageToast.showText(getContext(), getStringRes(R.string.sensitive_word_detected_in_file));
                    return;
                }
            }
            ((IShareRouteService) ARouter.getInstance().build("/miniapp/service/ShareRouteService")
                    .navigation()).shareItem(activity, item);
        }
    }

    /**
     * Passes the item serialized under "ItemInfo" in a bundle and slides the tag screen in from
     * the bottom.
     */
    public void openTagList(Activity activity, BaseItem item) {
        Intent intent = new Intent(activity, TagListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", item);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        CybezoAnimationUtils.transitionBottomIn(activity);
    }

    /**
     * The item goes under the extra key "item", not the "ItemInfo" key used for the other screens,
     * before the bottom slide-in.
     */
    public void openProperty(FragmentActivity activity, BaseItem item) {
        Intent intents = new Intent(activity, ItemPropertyActivity.class);
        intents.putExtra("item", item);
        activity.startActivity(intents);
        CybezoAnimationUtils.transitionBottomIn(activity);
    }

    /**
     * Only files and folders with preview permission open comments. The last argument tells the
     * comment service whether the id belongs to a folder. Any other BaseItem subtype, or a missing
     * permission, does nothing and shows nothing.
     */
    public void openComments(Activity activity, BaseItem item) {
        if(item instanceof FileItem) {
            if (!PermissionsManager.canPreview(item.parsePermissions())) {
                return;
            }
            ((ICommentService) ARouter.getInstance().build("/comment/service/CommentService")
                    .navigation())
                    .gotoComments(activity, item.id, false, false);
        }else if(item instanceof FolderItem){
            if (!PermissionsManager.canPreview(item.parsePermissions())) {
                return;
            }
            ((ICommentService) ARouter.getInstance().build("/comment/service/CommentService").navigation())
                    .gotoComments(activity, item.id, false, true);
        }
    }

    /**
     * Only the first item's behavior-review flag is checked, and a null or empty list skips that
     * check. Personal users, selections containing a folder, and selections where any item lacks
     * preview permission get a toast. The FileItems that remain are sent to the review service as
     * a new list.
     */
    public void reviewItems(Activity activity, List<BaseItem> items) {
        if (items != null && items.size() > 0 && items.get(0).is_need_behavior_review) {
            MessageToast.showTyped(activity, getStringRes(R.string.behavior_review_tips), ToastType.info);
            return;
        }
        if (SettingProvider.getContact(activity).isPersonal_user()) {
            MessageToast.showText(activity, activity.getString(R.string.personal_user_cant_review));
            return;
        } else if (PermissionsManager.containsFolder(items)) {
            MessageToast.showText(activity, activity.getString(R.string.folder_cant_review));
            return;
        } else if (!PermissionsManager.allPreviewable(items)) {
            MessageToast.showText(activity, activity.getString(R.string.permission_not_allow_operate_tip));
            return;
        }
        ArrayList<FileItem> selectItems = new ArrayList<>();
        for (BaseItem item : items) {
            if (item instanceof FileItem) {
                selectItems.add((FileItem) item);
            }
        }
        ((IReviewRouteService) ARouter.getInstance().build("/miniapp/service/ReviewRouteService").navigation()).startReviewFiles(activity, selectItems);
    }

    /**
     * Wraps one item in a new list and reuses the batch path, so single and multiple deletes share
     * all checks.
     */
    public void deleteItem(BaseItem item) {
        deleteItems(CollectionUtils.addElements(new ArrayList<>(), item));
    }

    /**
     * A null or empty list does nothing. Order: delete permission first, then the lock check, then
     * a confirmation whose texts depend on count and type and include the user's trash retention
     * period. Example: one folder gives the folder title with the folder message and
     * getTrash_period() filled in, while any two items give the mixed file-or-folder texts.
     */
    public void deleteItems(final List<BaseItem> items) {
        if (CollectionUtils.isCollectionEmpty(items)) return;
        if (!PermissionsManager.canDeleteItems(getContext(), items)) {
            MessageToast.showText(getContext(), getStringRes(R.string.permission_not_allow_operate_tip));
            return;
        }
        // One locked item blocks the whole batch. Passing items.size() means the dialog names the
        // locker only when exactly one item was chosen.
        if (PermissionsManager.containsLockedItem(items)) {
            showLockedDialog(page.getContext(), page.getSupportFragmentManager(), items.size(), items.get(0));
            return;
        }

        String title;
        String message;
        UserInfo user = AppDataCache.getUserInfo();
        if (items.size() == 1) {
            if (items.get(0).isFolder()) {
                title = getStringRes(R.string.sure_delete_select_folder);
                message = getStringRes(R.string.folder_move_trash_save_days, user.getTrash_period());
            } else {
                title = getStringRes(R.string.sure_delete_select_file);
                message = getStringRes(R.string.file_move_trash_save_days, user.getTrash_period());
            }
        } else {
            title = getStringRes(R.string.sure_delete_select_file_folder);
            message = getStringRes(R.string.file_or_folder_move_trash_save_days, user.getTrash_period());
        }
        SimpleDialogBuilder.builder()
                .title(title)
                .message(message)
                .positiveText(getStringRes(R.string.delete))
                .negativeText(getStringRes(R.string.ask_next))
                .clickListener((DialogInterface dialog, int which) -> {
                    // Dismiss runs for any button, and only the positive button goes on to the
                    // server-side checks.
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        executeDeleteItems(items);
                    }
                })
                .build().show(getPage().getBaseActivity().getSupportFragmentManager(), "delete_files");
    }

    /**
     * Deletes only after the child delete-permission check completes. When it emits false, a toast
     * shows and nothing is deleted.
     */
    private void executeDeleteItems(final List<BaseItem> items) {
        checkItemPermissions(items, Permissions.item_delete).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean hasPermission) {
                        // only emitted when some children lack the delete permission
                        MessageToast.showText(getContext(), getStringRes(R.string.permission_not_allow_operate_tip));
                    }

                    @Override
                    public void onComplete() {
                        // operatorHelper gets a copy of the list, while the original list is what
                        // onSuccess reports as removed.
                        operatorHelper.deleteItems(new ArrayList<>(items), new ItemOperatorHelper.OnItemOperatorCallback<DataTypes.SimpleResponse>() {
                            @Override
                            public void onSuccess(DataTypes.SimpleResponse response) {
                                if (eventListener != null) {
                                    eventListener.onItemsRemoved(items.toArray(new BaseItem[0]));
                                }
                                // The success toast goes through the activity field, so it shows
                                // on the activity captured at construction.
                                activity.showToast(getStringRes(R.string.text_has_deleted), ToastType.info);
                            }

                            @Override
                            public void onError(Exception error) {
                                handleError(error);
                            }
                        });
                    }
                });
    }

    /**
     * Takes the created item out of the result bundle through createFolderPresenter and opens a
     * preview if it is a file. Folders and a null result are ignored.
     */
    public void handleCreatedFile(Bundle reultBundle) {
        AppDebug.debug("ItemEventProcesser", " ===========================>>>>>>>>>>> handleCreatedFile ");
        BaseItem itemCreate = createFolderPresenter.takeCreatedItem(reultBundle);
        if (itemCreate != null && itemCreate instanceof FileItem) {
            previewItem((FileItem) itemCreate);
        }
    }

    /**
     * Calls withdrawApproval for the id and shows a committed toast on success. Failures go to
     * handleError. The download and send dialogs call this from their positive button.
     */
    public void commitBehaviorReview(long id) {
        operatorHelper.withdrawApproval(id, new ItemOperatorHelper.OnItemOperatorCallback<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                page.getBaseActivity().showToast(getStringRes(R.string.has_commit_behavior_review), ToastType.info);
            }

            @Override
            public void onError(Exception error) {
                handleError(error);
            }
        });
    }

    /**
     * Carries the two storage permissions, a dialog resource name and showDialog, and
     * permissionDenied and permissionNoAskDenied below carry the matching denial annotations. The
     * body only logs and calls downloadFile.
     */
    @Permission(value = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, dialogContentRes = "tip_permission_request_storage", showDialog = true)
    @MainThread
    public void openCommentsWithPermission(Activity activity, FileItem item) {
        AppDebug.debug("Permission", "a");
        downloadFile(activity, item);
    }

    /**
     * Items under behavior review get a dialog whose positive button commits the review instead of
     * downloading. Other items open FileDownloadActivity with the item under "ItemInfo" and no
     * transition animation.
     */
    @Intercept(value = "storage")
    public void downloadFile(Activity activity, FileItem item) {
        AppDebug.debug("Permission", "a");
        if (item.is_need_behavior_review) {
            SimpleDialogBuilder.builder()
                    .negativeText(getStringRes(R.string.ask_next))
                    .positiveText(getStringRes(R.string.commit))
                    .clickListener(((DialogInterface dialog, int which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            commitBehaviorReview(item.id);
                        }
                        dialog.dismiss();
                    }))
                    .title(getStringRes(R.string.info_of_operate_encrypted_item_1))
                    .build().show(getPage().getSupportFragmentManager(), "item_encrypted_dialog");
        } else {
            final Intent intent = new Intent();
            intent.setClass(activity, FileDownloadActivity.class);
            intent.putExtra("ItemInfo", item);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }


    /**
     * Has the same storage permission annotation as openCommentsWithPermission, without
     * MainThread, and forwards to sendFile.
     */
    @Permission(value = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, dialogContentRes = "tip_permission_request_storage", showDialog = true)
    public void sendFileWithPermission(Activity activity, FileItem item) {
        sendFile(activity, item);
    }

    /**
     * Follows the same flow as downloadFile, but the download screen also gets "actions" set to
     * Intent.ACTION_SEND.
     */
    @Intercept(value = "storage")
    public void sendFile(Activity activity, FileItem item) {
        if (item.is_need_behavior_review) {
            SimpleDialogBuilder.builder()
                    .negativeText(getStringRes(R.string.ask_next))
                    .positiveText(getStringRes(R.string.commit))
                    .clickListener(((DialogInterface dialog, int which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            commitBehaviorReview(item.id);
                        }
                        dialog.dismiss();
                    }))
                    .title(getStringRes(R.string.info_of_operate_encrypted_item_1))
                    .build().show(getPage().getSupportFragmentManager(), "item_encrypted_dialog");
        } else {
            final Intent intent = new Intent();
            intent.setClass(activity, FileDownloadActivity.class);
            intent.putExtra("ItemInfo", item);
            intent.putExtra("actions", Intent.ACTION_SEND);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Both denial handlers log the request code and show the storage permission tip. This one also
     * logs the denied list.
     */
    @MainThread
    @PermissionDenied
    public void permissionDenied(int requestCode, List<String> denyList) {
        AppDebug.warn("Permission", "permissionDenied: " + requestCode);
        AppDebug.warn("Permission", "permissionDenied>>>: " + denyList.toString());
        MessageToast.showResText(getContext(), R.string.tip_permission_request_storage);
    }

    @MainThread
    @PermissionNoAskDenied
    public void permissionNoAskDenied(int requestCode, List<String> missList) {
        AppDebug.warn("Permission", "permissionNoAskDenied: " + requestCode);
        MessageToast.showResText(getContext(), R.string.tip_permission_request_storage);
    }

    /**
     * An item with missing permissions gets the no-permission dialog and no menu. Clicks on
     * disabled entries are dropped, and others go to handleItemMenuClick with the entry text as
     * the key.
     */
    public void openOperateMenu(BaseItem item) {
        if (checkNoPermission(getContext(), page.getSupportFragmentManager(), item)) {
            return;
        }
        showOperateMenu(item, new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean bean, View view, int positon) {
                if (!bean.enable) {
                    return;
                }
                handleItemMenuClick(item, bean.text);
            }
        });
    }

    /**
     * Same flow as openOperateMenu, but shown through showOptionMenu.
     */
    public void openOptionMenu(BaseItem item) {
        if (checkNoPermission(getContext(), page.getSupportFragmentManager(), item)) {
            return;
        }
        showOptionMenu(item, new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean bean, View view, int positon) {
                if (!bean.enable) {
                    return;
                }
                handleItemMenuClick(item, bean.text);
            }
        });
    }


    /**
     * Same flow as openOperateMenu, but shown through showSelectMenu.
     */
    public void openSelectMenu(BaseItem item) {
        if (checkNoPermission(getContext(), page.getSupportFragmentManager(), item)) {
            return;
        }
        showSelectMenu(item, new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean bean, View view, int positon) {
                if (!bean.enable) {
                    return;
                }
                handleItemMenuClick(item, bean.text);
            }
        });
    }

    /**
     * isFolder decides which creator builds the entries, and the item is cast to match, so
     * isFolder must agree with the runtime type. The factory is told whether permissions are
     * missing. The three show methods differ only in the factory method and share the dialog tag.
     */
    public void showOperateMenu(BaseItem item, MenuItemClickListener itemClickListener) {
        ArrayList<MenuItemBean> items = item.isFolder() ? ItemMenuCreator.createFolderMenu(getContext(), (FolderItem) item) : ItemMenuCreator.createFileMenu(getContext(), (FileItem) item);
        SlidingMenuFactory menuFactory = new SlidingMenuFactory(getContext());
        BottomSlidingNewDialog dialog = menuFactory.createOperateDialog(item, items, PermissionsManager.isPermissionMissing(item));
        dialog.setOnMenuItemClickListener(itemClickListener);
        dialog.show(getPage().getBaseActivity(), "folder_file_operate_dialog");
    }

    /**
     * Builds the same entries as showOperateMenu, laid out by the factory's select dialog.
     */
    public void showSelectMenu(BaseItem item, MenuItemClickListener itemClickListener) {
        ArrayList<MenuItemBean> items = item.isFolder() ? ItemMenuCreator.createFolderMenu(getContext(), (FolderItem) item) : ItemMenuCreator.createFileMenu(getContext(), (FileItem) item);
        SlidingMenuFactory menuFactory = new SlidingMenuFactory(getContext());
        BottomSlidingNewDialog dialog = menuFactory.createSelectDialog(item, items, PermissionsManager.isPermissionMissing(item));
        dialog.setOnMenuItemClickListener(itemClickListener);
        dialog.show(getPage().getBaseActivity(), "folder_file_operate_dialog");
    }

    /**
     * Builds the same entries as showOperateMenu, laid out by the factory's option dialog.
     */
    public void showOptionMenu(BaseItem item, MenuItemClickListener itemClickListener) {
        ArrayList<MenuItemBean> items = item.isFolder() ? ItemMenuCreator.createFolderMenu(getContext(), (FolderItem) item) : ItemMenuCreator.createFileMenu(getContext(), (FileItem) item);
        SlidingMenuFactory menuFactory = new SlidingMenuFactory(getContext());
        BottomSlidingNewDialog dialog = menuFactory.createOptionDialog(item, items, PermissionsManager.isPermissionMissing(item));
        dialog.setOnMenuItemClickListener(itemClickListener);
        dialog.show(getPage().getBaseActivity(), "folder_file_operate_dialog");
    }

    /**
     * Compares the entry text with six sort texts. Anything else, including the size-descending
     * text, falls to size descending. Example: the name-ascending text gives Sort.Type.name with
     * Sort.Order.asc. A toast then shows reset_sort_rule filled with the matched text in lower
     * case.
     */
    public BaseItemSort resolveSortRule(MenuItemBean itemBean) {
        BaseItemSort sort;
        String type;
        if (itemBean.text.equals(getStringRes(R.string.file_sort_by_open_latest))) {
            sort = BaseItemSort.create(Sort.Type.open, Sort.Order.desc);
            type = getStringRes(R.string.file_sort_by_open_latest);
        } else if (itemBean.text.equals(getStringRes(R.string.file_sort_by_time_desc))) {
            sort = BaseItemSort.create(Sort.Type.time, Sort.Order.desc);
            type = getStringRes(R.string.file_sort_by_time_desc);
        } else if (itemBean.text.equals(getStringRes(R.string.file_sort_by_time_asc))) {
            sort = BaseItemSort.create(Sort.Type.time, Sort.Order.asc);
            type = getStringRes(R.string.file_sort_by_time_asc);
        } else if (itemBean.text.equals(getStringRes(R.string.file_sort_by_name_asc))) {
            sort = BaseItemSort.create(Sort.Type.name, Sort.Order.asc);
            type = getStringRes(R.string.file_sort_by_name_asc);
        } else if (itemBean.text.equals(getStringRes(R.string.file_sort_by_name_desc))) {
            sort = BaseItemSort.create(Sort.Type.name, Sort.Order.desc);
            type = getStringRes(R.string.file_sort_by_name_desc);
        } else if (itemBean.text.equals(getStringRes(R.string.file_sort_by_size_asc))) {
            sort = BaseItemSort.create(Sort.Type.size, Sort.Order.asc);
            type = getStringRes(R.string.file_sort_by_size_asc);
        } else {
            sort = BaseItemSort.create(Sort.Type.size, Sort.Order.desc);
            type = getStringRes(R.string.file_sort_by_size_desc);
        }
        // The toast shows on every call, so resolving a sort also tells the user which rule was
        // applied.
        activity.showToast(getStringRes(R.string.reset_sort_rule, type.toLowerCase()), ToastType.info);
        return sort;
    }

    /**
     * Static so other screens can reuse it. Returns true and shows a dialog with only a dismiss
     * button when the item's permissions are missing, and returns false with no UI otherwise.
     */
    public static boolean checkNoPermission(Context context, FragmentManager fragmentManager, BaseItem item) {
        if (PermissionsManager.isPermissionMissing(item)) {
            SimpleDialogBuilder.builder()
                    .title(context.getString(R.string.has_no_permission_or_has_been_deleted))
                    .negativeText(context.getString(R.string.know))
                    .build().show(fragmentManager, "tops_no_permission");
            return true;
        } else {
            return false;
        }
    }

    /**
     * A size of 1 or less with a non-null item puts the locker's name and login from
     * item.lock_user into the title. A larger size or a null item gives the generic title.
     * Example: deleting three items with one locked passes size 3, so the generic title shows.
     */
    public static void showLockedDialog(Context context, FragmentManager fragmentManager, int size, BaseItem item) {
        SimpleDialogBuilder builder = SimpleDialogBuilder.builder();
        if (size <= 1 && item != null) {
            builder.title(context.getString(R.string.cannot_operate_file_locked_with_locker, item.lock_user.getName(), item.lock_user.getLogin()));
        } else {
            builder.title(context.getString(R.string.cannot_operate_files_locked));
        }
        builder.negativeText(context.getString(R.string.know)).build()
                .show(fragmentManager, "file_locked_info");
    }

    /**
     * Completes when the action may proceed, emits false without completing when some child lacks
     * a permission, and errors with NetworkException on a null response. The body runs on the
     * subscribing thread and fetchSync blocks, which is why both callers subscribe on
     * Schedulers.io.
     */
    public static Observable<Boolean> checkItemPermissions(final List<BaseItem> items, final Permissions... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                List<String> idList = new ArrayList<>();
                boolean isAllFile = true;
                for (BaseItem item : items) {
                    idList.add(item.getItemTypedId());
                    // This stays true only while every item seen so far is a file. An empty list
                    // also leaves it true and completes without a request.
                    isAllFile = !item.isFolder() && isAllFile;
                }
                // files need no check of their children, so the check passes at once
                if (isAllFile) {
                    emitter.onComplete();
                    return;
                }
                List<String> requestedPermissions = new ArrayList<>();
                for (Permissions permission : permissions) {
                    // Permissions go to the server by enum name, together with the typed ids of
                    // all items, files included.
                    requestedPermissions.add(permission.name());
                }
                DataTypes.ItemChildPermissionResponse permissionResponse = NetEngine.request(FileFolderApi.getChildrenItemsPermissions(idList, requestedPermissions)).fetchSync();
                if (permissionResponse == null) {
                    // Thrown inside subscribe, so RxJava's create delivers it to the observer's
                    // onError.
                    throw new NetworkException();
                }
                if (permissionResponse.permission_validate) {
                    emitter.onComplete();
                } else {
                    // No onComplete follows, so the callers' completion actions, such as sharing
                    // or deleting, never run after a failed check.
                    emitter.onNext(false);
                }
            }
        });
    }

    /**
     * Each setter injects an optional delegate, so a page only gets the menu actions whose
     * delegates it provides.
     */
    public void setBookMarkPresenter(BookMarkPresenter bookMarkPresenter) {
        this.bookMarkPresenter = bookMarkPresenter;
    }

    /**
     * Replaces the constructor-built presenter. The replacement does not get the listener the
     * constructor attached, so its changes reach eventListener only if the caller set that up.
     */
    public void setSubscribePresenter(SubscribePresenter subscribePresenter) {
        this.subscribePresenter = subscribePresenter;
    }

    public void setOfflinePresenter(OfflineEventPresenter offlinePresenter) {
        this.offlinePresenter = offlinePresenter;
    }

    /**
     * Uses offlinePresenter without a null check, so setOfflinePresenter must be called first. The
     * same holds for forwardOfflineStop and handleOfflineError.
     */
    public void forwardOfflineStart(String id) {
        offlinePresenter.register(id);
    }

    public void forwardOfflineStop(String id) {
        offlinePresenter.unregister(id);
    }


    public void setFileUploadPresenter(FileUploadPresenter fileUploadPresenter) {
        this.fileUploadPresenter = fileUploadPresenter;
    }

    /**
     * Replaces the constructor-built presenter and its callbacks that report created items to
     * eventListener. handleCreatedFile and the create entries use whichever presenter is current.
     */
    public void setCreateFolderPresenter(CreateFolderPresenter createFolderPresenter) {
        this.createFolderPresenter = createFolderPresenter;
    }

    public CreateFolderPresenter getCreateFolderPresenter() {
        return createFolderPresenter;
    }

    public void setCopyMoveProcessor(ItemCopyMoveEventProcessor copyMoveProcessor) {
        this.copyMoveProcessor = copyMoveProcessor;
    }

    public void setReturnPreviewProcessor(ReturnPreviewProcessor returnPreviewProcessor) {
        this.returnPreviewProcessor = returnPreviewProcessor;
    }

    /**
     * Builds the action bar for a multi-selection, with the set depending on the location. Folder
     * and personal spaces get move, copy, delete, more, an optional send-review entry and
     * download-to-local. Department, external and collab spaces get move, copy and delete. Any
     * other location returns null. Enable flags come from PermissionsManager checks over the whole
     * selection.
     */
    public MenuItemBean[] buildMultiSelectMenus(SpaceLocation spaceLocation, List<BaseItem> items) {
        Context context = getContext();
        int normalColor = ContextCompat.getColor(context, R.color.multi_menu_text_normal);
        int disabledColor = ContextCompat.getColor(context, R.color.multi_menu_text_disable);
        int normalDeleteColor = ContextCompat.getColor(context, R.color.multi_menu_text_normal_delete);
        List<MenuItemBean> menuItems = new ArrayList<>();
        // A null selection counts as having no locked item. A locked item disables move and delete
        // but leaves copy enabled.
        boolean hasLockedItem = items != null && PermissionsManager.containsLockedItem(items);
        if (spaceLocation.isInFolder() || spaceLocation.isPersionalSpace()) {
            menuItems.add(new MenuItemBean(getStringRes(R.string.move)).setTextColor(normalColor, disabledColor).setEnable(!hasLockedItem && PermissionsManager.allDownloadableAndDeletable(items) && !PermissionsManager.containsEncryptedFolder(items)));
            menuItems.add(new MenuItemBean(getStringRes(R.string.copy)).setTextColor(normalColor, disabledColor).setEnable(PermissionsManager.allDownloadable(items) && !PermissionsManager.containsEncryptedFolder(items)));
            menuItems.add(new MenuItemBean(getStringRes(R.string.delete)).setTextColor(normalDeleteColor, disabledColor).setEnable(!hasLockedItem && PermissionsManager.canDeleteItems(getContext(), items)));
            // More is enabled only for a non-empty selection.
            menuItems.add(new MenuItemBean(getStringRes(R.string.more)).setTextColor(normalColor, disabledColor).setEnable(items != null && !items.isEmpty()));
            UserInfo userInfo = AppDataCache.getUserInfo();
            // Send-review appears only for enterprise users with review enabled when no item
            // disables review creation. It is enabled only when every item can be previewed.
            if (!userInfo.isPersonal_user() && userInfo.isReviewEnable() && !PermissionsManager.hasReviewCreateDisabled(items)) {
                menuItems.add(new MenuItemBean(getStringRes(R.string.send_review)).setTextColor(normalColor, disabledColor).setEnable(PermissionsManager.allPreviewable(items)));
            }
            // Download-to-local needs every item to be a downloadable, exportable file, and it is
            // disabled when the selection is already offline.
            menuItems.add(new MenuItemBean(getStringRes(R.string.downloaded_files_tolocal)).setTextColor(normalColor, disabledColor)
                    .setEnable(PermissionsManager.allDownloadableFiles(items) && !NewOfflineItemService.instance().isItemOffline(items) && PermissionsManager.allExportable(items)));
        } else if (spaceLocation.isDepartmentSpace()) {
            // Department spaces enable move through canRestoreItems instead of the
            // download-and-delete check that the other spaces use.
            return new MenuItemBean[]{
                    new MenuItemBean(getStringRes(R.string.move)).setTextColor(normalColor, disabledColor).setEnable(!hasLockedItem && PermissionsManager.canRestoreItems(getContext(), items) && !PermissionsManager.containsEncryptedFolder(items)),
                    new MenuItemBean(getStringRes(R.string.copy)).setTextColor(normalColor, disabledColor).setEnable(PermissionsManager.allDownloadable(items) && !PermissionsManager.containsEncryptedFolder(items)),
                    new MenuItemBean(getStringRes(R.string.delete)).setTextColor(normalDeleteColor, disabledColor).setEnable(!hasLockedItem && PermissionsManager.canDeleteItems(getContext(), items)),
            };
        } else if (spaceLocation.isExternalSpace() || spaceLocation.isCollabSpace()) {
            return new MenuItemBean[]{
                    new MenuItemBean(getStringRes(R.string.move)).setTextColor(normalColor, disabledColor).setEnable(!hasLockedItem && PermissionsManager.allDownloadableAndDeletable(items) && !PermissionsManager.containsEncryptedFolder(items)),
                    new MenuItemBean(getStringRes(R.string.copy)).setTextColor(normalColor, disabledColor).setEnable(PermissionsManager.allDownloadable(items) && !PermissionsManager.containsEncryptedFolder(items) && !PermissionsManager.containsEncryptedFolder(items)),
                    new MenuItemBean(getStringRes(R.string.delete)).setTextColor(normalDeleteColor, disabledColor).setEnable(!hasLockedItem && PermissionsManager.canDeleteItems(getContext(), items)),
            };
        } else {
            return null;
        }

        return menuItems.toArray(new MenuItemBean[menuItems.size()]);
    }

    public boolean handleOfflineError(Exception error) {
        return offlinePresenter.handleOfflineError(error);
    }

    /**
     * The lock confirmation dismisses on any button and sends the request only from the positive
     * button. The unlock dialog below works the same way under the same tag.
     */
    private void showLockDialog(BaseItem item) {
        SimpleDialogBuilder.builder()
                .title(getStringRes(R.string.sure_to_lock_file))
                .message(getStringRes(R.string.lock_file_sub_tip))
                .positiveText(getStringRes(R.string.lock_file))
                .negativeText(getStringRes(R.string.ask_next))
                .clickListener(((DialogInterface dialog, int which) -> {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        lockFile(item);
                    }
                }))
                .build().show(getPage().getBaseActivity().getSupportFragmentManager(), "lock_file");
    }

    private void showUnlockDialog(BaseItem item) {
        SimpleDialogBuilder.builder()
                .title(getStringRes(R.string.sure_to_unlock_file))
                .positiveText(getStringRes(R.string.unlock_file))
                .negativeText(getStringRes(R.string.ask_next))
                .clickListener(((DialogInterface dialog, int which) -> {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        unlockFile(item);
                    }
                }))
                .build().show(getPage().getBaseActivity().getSupportFragmentManager(), "lock_file");
    }

    /**
     * Sends the lock request and, on success, shows a toast and updates the local item: the lock
     * user becomes the current user, locked becomes true, and files get unlockPermit true. The
     * item is then replaced in the FileFolderService cache. A response without success changes
     * nothing, and errors go to handleError.
     */
    final void lockFile(BaseItem item) {
        NetEngine.request(FileFolderApi.lockFile(item.getId())).observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<DataTypes.SimpleResponse>() {
                    @Override
                    public void onNext(DataTypes.SimpleResponse simpleResponse) {
                        handleLockResult(simpleResponse);
                    }

                    public void handleLockResult(DataTypes.SimpleResponse simpleResponse) {
                        if (simpleResponse.success) {
                            MessageToast.showText(getContext(), getStringRes(R.string.file_has_locked));
                            item.setLock_user(AppDataCache.getUserInfo());
                            item.locked = true;
                            if (item instanceof FileItem) {
                                ((FileItem) item).unlockPermit = true;
                            }
                            // Replacing the cached copy keeps other cache readers in step with the
                            // lock state. No eventListener call is made here.
                            FileFolderService.getInstance().replace(item);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }
                });
    }

    /**
     * Mirrors lockFile: on success it clears the lock user, locked and, for files, unlockPermit
     * before replacing the cached item.
     */
    final void unlockFile(BaseItem item) {
        NetEngine.request(FileFolderApi.unlockFile(item.getId())).observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<DataTypes.SimpleResponse>() {
                    @Override
                    public void onNext(DataTypes.SimpleResponse simpleResponse) {
                        handleUnlockResult(simpleResponse);
                    }

                    public void handleUnlockResult(DataTypes.SimpleResponse simpleResponse) {
                        if (simpleResponse.success) {
                            MessageToast.showText(getContext(), getStringRes(R.string.file_has_unlocked));
                            item.setLock_user(null);
                            item.locked = false;
                            if (item instanceof FileItem) {
                                ((FileItem) item).unlockPermit = false;
                            }
                            FileFolderService.getInstance().replace(item);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }
                });
    }


    /**
     * Gives the page's base activity as the context this class provides through FContextInter.
     */
    @Override
    public Context getAopContext() {
        return getPage().getBaseActivity();
    }
}
