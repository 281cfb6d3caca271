/*
 * Wraps the folder list's file and folder server requests behind one shared instance. Each public
 * method builds a request through FileFolderApi, ApprovalApi or FollowApi, sends it with NetEngine
 * and hands the outcome to the caller's callback. Most methods answer through
 * OnItemOperatorCallback; follow and unfollow answer through a NetCallBack<Boolean>. renameItem,
 * copyItems and both document creations write the returned items into the FileFolderService cache
 * before the caller is told, so the callback already finds the cache updated. The two document
 * creations go through RxJava and are observed on the Android main thread, while the other
 * requests use NetEngine's enqueue.
 */
package com.cybezo.file.folderlist.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cybezo.api.ApprovalApi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.api.FollowApi;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ItemOperatorHelper {
    /**
     * Always an application context, because the private constructor is only reached from
     * getInstance with getApplicationContext().
     */
    private Context appContext;
    /**
     * The single shared instance, set by the first getInstance call and never cleared.
     */
    private static ItemOperatorHelper instance;

    /**
     * Only the first call's context is used, and only its application context is stored, so the
     * helper does not hold on to an Activity. Contexts passed on later calls are ignored.
     */
    public static ItemOperatorHelper getInstance(Context appContext) {
        if (instance == null) {
            instance = new ItemOperatorHelper(appContext.getApplicationContext());
        }
        return instance;
    }

    private ItemOperatorHelper(Context appContext) {
        this.appContext = appContext;
    }

    public void deleteItem(BaseItem item) {
        // Fire-and-forget delete: a null callback is accepted because deleteItems checks for it on
        // both the success and the error path.
        deleteItem(item, null);
    }

    /**
     * Wraps the single item in a list so deletion has one code path; the server then receives a
     * one-element id array, such as ["file_7"] for a file with id 7.
     */
    public void deleteItem(BaseItem item, OnItemOperatorCallback<DataTypes.SimpleResponse> callback) {
        ArrayList<BaseItem> items = new ArrayList<>();
        items.add(item);
        deleteItems(items, callback);
    }

    /**
     * Sends all the items in one request, with ids built by buildItemIds. Unlike rename or copy,
     * this path does not change the FileFolderService cache.
     */
    public void deleteItems(final ArrayList<BaseItem> items, final OnItemOperatorCallback<DataTypes.SimpleResponse> callback) {
        NetEngine.request(FileFolderApi.deleteItems(buildItemIds(items))).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {

            @Override
            public void onSuccess(DataTypes.SimpleResponse responses) {
                if (callback != null)
                    callback.onSuccess(responses);
            }

            @Override
            public void onError(Exception e) {
                if (callback != null)
                    callback.onError(e);
            }
        });
    }

    /**
     * Renames a file or folder; the callback receives the item as the server returns it, which
     * also replaces the cached one.
     */
    public void renameItem(long itemId, String name, boolean isFolder, final OnItemOperatorCallback<BaseItem> callback) {
        // One callback serves both endpoints, since a renamed file and a renamed folder both come
        // back as a BaseItem.
        NetCallBack<BaseItem> netCallBack = new NetCallBack<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                // The cache is updated first and the caller second, so the callback already reads
                // the new name from FileFolderService.
                FileFolderService.getInstance().replace(item);
                // The callback is called without a null check, so callers must always pass one.
                callback.onSuccess(item);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        };
        // Files and folders are renamed through different endpoints, so a wrong isFolder flag
        // sends the id to the other endpoint.
        if (isFolder) {
            NetEngine.request(FileFolderApi.renameFolder(itemId, name)).enqueue(netCallBack);
        } else {
            NetEngine.request(FileFolderApi.renameFile(itemId, name)).enqueue(netCallBack);
        }
    }

    /**
     * A plain lookup: the returned FileItem goes straight to the callback, and the cache is not
     * updated.
     */
    public void getFile(long fileId, final OnItemOperatorCallback<FileItem> callback) {
        NetEngine.request(FileFolderApi.getFileInfo(fileId)).enqueue(new NetCallBack<FileItem>() {
            @Override
            public void onSuccess(FileItem bundle) {
                callback.onSuccess(bundle);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * isTrash asks for a file that lies in the trash.
     */
    public void getFile(long fileId, boolean isTrash, final OnItemOperatorCallback<FileItem> callback) {
        // Same pass-through as the two-argument getFile, with the trash flag passed on to
        // getFileInfo.
        NetEngine.request(FileFolderApi.getFileInfo(fileId, isTrash)).enqueue(new NetCallBack<FileItem>() {
            @Override
            public void onSuccess(FileItem bundle) {
                callback.onSuccess(bundle);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Folder counterpart of getFile; the result is passed through without touching the cache.
     */
    public void getFolder(long folderId, final OnItemOperatorCallback<FolderItem> callback) {
        NetEngine.request(FileFolderApi.getFolderInfo(folderId)).enqueue(new NetCallBack<FolderItem>() {
            @Override
            public void onSuccess(FolderItem bundle) {
                callback.onSuccess(bundle);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Same request as getFolder, but returned as an Observable with no observeOn applied, so the
     * caller chooses the thread it receives on and owns the subscription.
     */
    public Observable<FolderItem> getFolderObservable(long folderId) {
        return NetEngine.request(FileFolderApi.getFolderInfo(folderId)).observe();
    }

    /**
     * isTrash asks for a folder that lies in the trash.
     */
    public void getFolder(long folderId, boolean isTrash, final OnItemOperatorCallback<FolderItem> callback) {
        NetEngine.request(FileFolderApi.getFolderInfo(folderId, isTrash)).enqueue(new NetCallBack<FolderItem>() {
            @Override
            public void onSuccess(FolderItem bundle) {
                callback.onSuccess(bundle);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Unlike renameItem, this does not write the renamed folder into FileFolderService. The
     * callback gets the server's FolderItem as it is.
     */
    public void renameFolder(@NonNull long folderId, String name, final OnItemOperatorCallback<FolderItem> callback) {
        NetEngine.request(FileFolderApi.renameFolder(folderId, name)).enqueue(new NetCallBack<FolderItem>() {

            @Override
            public void onSuccess(FolderItem folderModel) {
                callback.onSuccess(folderModel);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Creates a folder in parentId (0: the space's root); departmentId is -1 outside department
     * spaces.
     */
    public void createFolder(long parentId, long departmentId, String name, final OnItemOperatorCallback<FolderItem> callback) {
        // The fourth argument of createFolder is always null from this helper, and the new folder
        // is handed to the callback without being cached.
        NetEngine.request(FileFolderApi.createFolder(parentId, departmentId, name, null)).enqueue(new NetCallBack<FolderItem>() {

            @Override
            public void onSuccess(FolderItem folderModel) {
                callback.onSuccess(folderModel);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Creates an online Yiqixie document (docType "ydoc" or "yxls") in the folder. CreateDocumentSuccessConsumer
     * unwraps the answer and caches the new file, CreateDocumentErrorConsumer reports errors.
     */
    @SuppressLint("CheckResult")
    public void createYiqixieDocument(long parentFolderId, String docType, String name, final OnItemOperatorCallback<FileItem> callback) {
        // The Disposable from subscribe is not kept (hence the CheckResult suppression), so the
        // request cannot be cancelled from here. docType goes to the success consumer, where it
        // decides whether the draw category is set.
        NetEngine.request(FileFolderApi.createYiqixieDocument(parentFolderId, docType, name)).observe().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CreateDocumentSuccessConsumer(this, callback, docType), new CreateDocumentErrorConsumer(this, callback));
    }

    /**
     * Creates a co-edit document (docType "1" doc, "2" ppt, "3" xls, "md" markdown, "draw"
     * flowchart) in the folder. CreateDocumentSuccessConsumer unwraps the answer and keeps the draw
     * category of flowcharts; CreateDocumentErrorConsumer reports errors.
     */
    @SuppressLint("CheckResult")
    public void createCollabEditDocument(long parentFolderId, String docType, String name, final OnItemOperatorCallback<FileItem> callback) {
        // Same pipeline as createYiqixieDocument; only the API call differs. docType is passed on
        // so the success consumer can recognise the draw type.
        NetEngine.request(FileFolderApi.createCollabEditDocument(parentFolderId, docType, name)).observe().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CreateDocumentSuccessConsumer(this, callback, docType), new CreateDocumentErrorConsumer(this, callback));
    }


    /**
     * departmentId is -1 outside department spaces.
     */
    public void moveItems(long targetFolderId, long departmentId, String[] items, final OnItemOperatorCallback<DataTypes.ItemMoveResponse> callback) {
        // FileFolderApi.moveItems takes the items first and the target and department after, which
        // is the reverse of this method's order. MoveItemsCallback only forwards the response.
        NetEngine.request(FileFolderApi.moveItems(items, targetFolderId, departmentId)).enqueue(new MoveItemsCallback(this, callback));
    }

    /**
     * Asks whether the items may be moved into the target (/item/pre_move). The server's success
     * flag arrives as a Boolean through onSuccess, so a negative check is not reported as an
     * error.
     */
    public void verifyItems(long targetFolderId, long departmentId, String[] items, final OnItemOperatorCallback<Boolean> callback) {
        // Uses the same argument order as moveItems. Transport failures still reach onError, while
        // a refused move arrives as onSuccess(false).
        NetEngine.request(FileFolderApi.preMoveItems(items, targetFolderId, departmentId)).enqueue(new VerifyItemsCallback(this, callback));
    }

    /**
     * Unlike moveItems, a copy result also refreshes the local cache (see CopyItemsCallback).
     */
    public void copyItems(long targetFolderId, long departmentId, String[] items, final OnItemOperatorCallback<DataTypes.ItemMoveResponse> callback) {
        // Uses the same argument order as moveItems, so a copy can be prepared with the same
        // arrays.
        NetEngine.request(FileFolderApi.copyItems(items, targetFolderId, departmentId)).enqueue(new CopyItemsCallback(this, callback));
    }

    /**
     * Asks for approval of a behavior of type 1 on the items (target folder and department as
     * for a move). The API takes the file ids first.
     */
    public void submitForApproval(long targetFolderId, long departmentId, String[] fileIds, final OnItemOperatorCallback<DataTypes.SimpleResponse> callback) {
        // The callback must be non-null, and both outcomes are passed straight through without
        // touching the cache.
        NetEngine.request(ApprovalApi.startItemsBehaviorOne(fileIds, targetFolderId, departmentId)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });

    }

    /**
     * Asks for approval of a behavior of type 2 on the items (target folder and department as
     * for a copy).
     */
    public void cancelApproval(long targetFolderId, long departmentId, String[] fileIds, final OnItemOperatorCallback<DataTypes.SimpleResponse> callback) {
        // Same request shape as submitForApproval, but sent through startItemsBehaviorTwo. The
        // response is passed through unchanged.
        NetEngine.request(ApprovalApi.startItemsBehaviorTwo(fileIds, targetFolderId, departmentId)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Hands the file's pending behavior review in for approval (behavior type 4, by file id).
     */
    public void withdrawApproval(long fileId, final OnItemOperatorCallback<DataTypes.SimpleResponse> callback) {
        // Only the file id is sent; WithdrawApprovalCallback forwards the response unchanged.
        NetEngine.request(ApprovalApi.startFileBehavior(fileId)).enqueue(new WithdrawApprovalCallback(this, callback));

    }

    public void followItem(BaseItem item, final NetCallBack<Boolean> callback) {
        // The id comes from getItemTypedId rather than buildItemIds. FollowItemCallback turns the
        // server's success flag into a Boolean, so a refused follow arrives as onSuccess(false),
        // not as onError.
        NetEngine.request(FollowApi.addFollow(item.getItemTypedId())).enqueue(new FollowItemCallback(this, callback));
    }

    /**
     * FileVersionsCallback fills in the version count from the returned list before the callback
     * sees it.
     */
    public void getFileVersions(BaseItem file, final OnItemOperatorCallback<DataTypes.FileVersionBundle> callback) {
        // Only the raw file.id is sent, without the file or folder prefix that buildItemIds adds.
        NetEngine.request(FileFolderApi.getFileVersions(file.id)).enqueue(new FileVersionsCallback(this, callback));

    }

    public void unfollowItem(BaseItem item, final NetCallBack<Boolean> callback) {
        // Mirror of followItem through deleteFollow, so a refused unfollow likewise arrives as
        // onSuccess(false).
        NetEngine.request(FollowApi.deleteFollow(item.getItemTypedId())).enqueue(new UnfollowItemCallback(this, callback));
    }


    /**
     * Receives the result of one request: onSuccess with the parsed value, or onError with the
     * failure.
     */
    public interface OnItemOperatorCallback<T> {
        void onSuccess(T t);

        void onError(Exception e);
    }

    // Typed ids in the form "folder_<id>" or "file_<id>"
    public static String[] buildItemIds(List<BaseItem> items) {
        // Ids keep the list's order, and an empty list gives an empty array. For example, a folder
        // with id 12 followed by a file with id 7 gives ["folder_12", "file_7"].
        String[] itemIds = new String[items.size()];
        for (int i = 0; i < itemIds.length; i++) {
            itemIds[i] = items.get(i).isFolder() ? "folder_" + items.get(i).id : "file_" + items.get(i).id;
        }
        return itemIds;
    }

    /**
     * Single-item form of the same prefix rule as buildItemIds: a folder with id 12 gives
     * "folder_12".
     */
    private String buildItemId(BaseItem item) {
        return item.isFolder() ? "folder_" + item.id : "file_" + item.id;
    }

    /**
     * Success consumer for the document creations. type holds the document type the request was made
     * with.
     */
    static class CreateDocumentSuccessConsumer implements Consumer {
        final ItemOperatorHelper helper;
        final ItemOperatorHelper.OnItemOperatorCallback callback;
        final String type;

        CreateDocumentSuccessConsumer(ItemOperatorHelper helper, ItemOperatorHelper.OnItemOperatorCallback callback, String type) {
            this.helper = helper;
            this.callback = callback;
            this.type = type;
        }

        @Override
        public void accept(Object obj) throws Exception {
            // Because this is a raw Consumer, a payload of any other type throws
            // ClassCastException here. RxJava's subscriber passes anything thrown in onNext to the
            // error consumer, so such a failure still reaches callback.onError.
            handleResult((DataTypes.YiqixieFileBundle) obj);
        }

      public void handleResult(final DataTypes.YiqixieFileBundle bundle) throws Exception {
            // A reply with success set to false is reported as a NetworkException carrying the
            // server's message, and nothing is cached.
            if (!bundle.success) {
                callback.onError(new NetworkException(bundle.message));
                return;
            }
            // Draw previews keep their category in the local cache
            if (TextUtils.equals(type, com.cybezo.model.item.PreviewType.Category.draw.toString()))
                bundle.file.setPreview_category(com.cybezo.model.item.PreviewType.Category.draw.toString());
            // The new file enters the cache before the caller is told, so the callback already
            // finds it in FileFolderService.
            FileFolderService.getInstance().replace(bundle.file);

            callback.onSuccess(bundle.file);
        }
    }

    /**
     * Error consumer for the document creations. The throwable is cast to Exception so it fits
     * OnItemOperatorCallback.onError.
     */
    static class CreateDocumentErrorConsumer implements Consumer {
        final ItemOperatorHelper helper;
        final ItemOperatorHelper.OnItemOperatorCallback callback;

        CreateDocumentErrorConsumer(ItemOperatorHelper helper, ItemOperatorHelper.OnItemOperatorCallback callback) {
            this.helper = helper;
            this.callback = callback;
        }

        @Override
        public void accept(Object obj) throws Exception {
            // Receives both request failures and anything thrown by CreateDocumentSuccessConsumer,
            // since RxJava routes an exception from the success consumer here.
            handleError((Throwable) obj);
        }

        public void handleError(Throwable throwable) throws Exception {
            callback.onError((Exception) throwable);
        }
    }

    /**
     * Forwards the move result unchanged, with no cache update.
     */
    static class MoveItemsCallback implements NetCallBack<DataTypes.ItemMoveResponse> {
        final ItemOperatorHelper helper;
        final ItemOperatorHelper.OnItemOperatorCallback callback;

        MoveItemsCallback(ItemOperatorHelper helper, ItemOperatorHelper.OnItemOperatorCallback callback) {
            this.helper = helper;
            this.callback = callback;
        }

        @Override
        public void onSuccess(DataTypes.ItemMoveResponse response) {
            callback.onSuccess(response);
        }

        @Override
        public void onError(Exception exception) {
            callback.onError(exception);
        }
    }

    /**
     * Typed on SimpleErrorResponse, although the caller's callback takes a Boolean.
     */
    static class VerifyItemsCallback implements NetCallBack<DataTypes.SimpleErrorResponse> {
        final ItemOperatorHelper helper;
        final ItemOperatorHelper.OnItemOperatorCallback callback;

        VerifyItemsCallback(ItemOperatorHelper helper, ItemOperatorHelper.OnItemOperatorCallback callback) {
            this.helper = helper;
            this.callback = callback;
        }

        @Override
        public void onSuccess(DataTypes.SimpleErrorResponse response) {
            // Only the success flag reaches the caller and the other response fields are dropped.
            // A server refusal therefore lands in onSuccess(false), while transport failures go to
            // onError.
            callback.onSuccess(Boolean.valueOf(response.success));
        }

        @Override
        public void onError(Exception exception) {
            callback.onError(exception);
        }
    }

    static class CopyItemsCallback implements NetCallBack<DataTypes.ItemMoveResponse> {
        final ItemOperatorHelper helper;
        final ItemOperatorHelper.OnItemOperatorCallback callback;

        CopyItemsCallback(ItemOperatorHelper helper, ItemOperatorHelper.OnItemOperatorCallback callback) {
            this.helper = helper;
            this.callback = callback;
        }

        @Override
        public void onSuccess(DataTypes.ItemMoveResponse response) {
            // If the response or its item list is null, the cache step is skipped, but the caller
            // is still told, possibly with a null response.
            if (response != null && response.files_and_folders != null)
                FileFolderService.getInstance().replaceBaseItemList(response.files_and_folders);
            callback.onSuccess(response);
        }

        @Override
        public void onError(Exception exception) {
            callback.onError(exception);
        }
    }

    /**
     * Forwards the approval response unchanged.
     */
    static class WithdrawApprovalCallback implements NetCallBack<DataTypes.SimpleResponse> {
        final ItemOperatorHelper helper;
        final ItemOperatorHelper.OnItemOperatorCallback callback;

        WithdrawApprovalCallback(ItemOperatorHelper helper, ItemOperatorHelper.OnItemOperatorCallback callback) {
            this.helper = helper;
            this.callback = callback;
        }

        @Override
        public void onSuccess(DataTypes.SimpleResponse response) {
            callback.onSuccess(response);
        }

        @Override
        public void onError(Exception exception) {
            callback.onError(exception);
        }
    }

    /**
     * Wraps the caller's raw NetCallBack and turns the SimpleResponse into its Boolean success
     * flag.
     */
    static class FollowItemCallback implements NetCallBack<DataTypes.SimpleResponse> {
        final ItemOperatorHelper helper;
        final NetCallBack callback;

        FollowItemCallback(ItemOperatorHelper helper, NetCallBack callback) {
            this.helper = helper;
            this.callback = callback;
        }

        @Override
        public void onSuccess(DataTypes.SimpleResponse response) {
            callback.onSuccess(Boolean.valueOf(response.success));
        }

        @Override
        public void onError(Exception exception) {
            callback.onError(exception);
        }
    }

    static class FileVersionsCallback implements NetCallBack<DataTypes.FileVersionBundle> {
        final ItemOperatorHelper helper;
        final ItemOperatorHelper.OnItemOperatorCallback callback;

        FileVersionsCallback(ItemOperatorHelper helper, ItemOperatorHelper.OnItemOperatorCallback callback) {
            this.helper = helper;
            this.callback = callback;
        }

        @Override
        public void onSuccess(DataTypes.FileVersionBundle bundle) {
          if (bundle != null) {
            // size is derived from the list, so three versions give size 3. A null bundle skips
            // this step and reaches the callback as null.
            bundle.size = bundle.file_versions.size();
          }
            callback.onSuccess(bundle);
        }

        @Override
        public void onError(Exception exception) {
            callback.onError(exception);
        }
    }

    /**
     * Same conversion as FollowItemCallback, used for deleteFollow.
     */
    static class UnfollowItemCallback implements NetCallBack<DataTypes.SimpleResponse> {
        final ItemOperatorHelper helper;
        final NetCallBack callback;

        UnfollowItemCallback(ItemOperatorHelper helper, NetCallBack callback) {
            this.helper = helper;
            this.callback = callback;
        }

        @Override
        public void onSuccess(DataTypes.SimpleResponse response) {
            callback.onSuccess(Boolean.valueOf(response.success));
        }

        @Override
        public void onError(Exception exception) {
            callback.onError(exception);
        }
    }

}
