package com.cybezo.file.folderlist.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.cybezo.api.ApprovalApi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.api.FollowApi;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide helper that sends item operations as network requests and reports each outcome to a
 * callback through onSuccess or onError.
 */
public class ItemOperatorHelper {
    private Context appContext;
    private static ItemOperatorHelper instance;

    /**
     * Creates the single instance on the first call. Later calls ignore their argument and return
     * the same object. The application context is kept, not the caller's context, so an activity
     * passed in is not held.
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

    /**
     * Deletes without a callback, so the result is dropped.
     */
    public void deleteItem(BaseItem item) {
        deleteItem(item, null);
    }

    /**
     * Wraps one item in a list so single and batch deletes use the same request path.
     */
    public void deleteItem(BaseItem item, OnItemOperatorCallback<DataTypes.SimpleResponse> callback) {
        ArrayList<BaseItem> items = new ArrayList<>();
        items.add(item);
        deleteItems(items, callback);
    }

    /**
     * Sends all items in one request, built from their typed ids. The callback may be null, which
     * is why both branches check it. An empty list still sends a request with no ids.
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
     * Creating takes two requests: the create call returns only an id, then getFile or getFolder
     * fetches the full item. Unlike deleteItems, the callback here is used unchecked and must not
     * be null.
     */
    public void createItem(long parentFolderId, String name, boolean isFolder, OnItemOperatorCallback<BaseItem> callback) {
        if (!isFolder)
            NetEngine.request(FileFolderApi.createFile(parentFolderId, name)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
                @Override
                public void onSuccess(DataTypes.SimpleResponse result) {
                    // The raw cast lets a BaseItem callback receive the FileItem that getFile
                    // produces.
                    getFile(result.id, (OnItemOperatorCallback) callback);
                }

                @Override
                public void onError(Exception e) {
                    callback.onError(e);
                }
            });
        else
            NetEngine.request(FileFolderApi.createFolder(parentFolderId, name)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
                @Override
                public void onSuccess(DataTypes.SimpleResponse folderModel) {
                    getFolder(folderModel.id, (OnItemOperatorCallback) callback);
                }

                @Override
                public void onError(Exception e) {
                    callback.onError(e);
                }
            });
    }

    public void getFile(long fileId, final OnItemOperatorCallback<FileItem> callback) {
        NetEngine.request(FileFolderApi.getFile(fileId)).enqueue(new NetCallBack<FileItem>() {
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
     * checkCache is passed to the API call unchanged.
     */
    public void getFile(long fileId, boolean checkCache, final OnItemOperatorCallback<FileItem> callback) {
        NetEngine.request(FileFolderApi.getFile(fileId, checkCache)).enqueue(new NetCallBack<FileItem>() {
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

    public void getFolder(long folderId, final OnItemOperatorCallback<FolderItem> callback) {
        NetEngine.request(FileFolderApi.getFolder(folderId)).enqueue(new NetCallBack<FolderItem>() {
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
     * Builds the folder from the raw response map instead of a typed bundle.
     */
    public Observable<FolderItem> getFolderObservable(long folderId) {
        return NetEngine.request(FileFolderApi.getFolder(folderId)).observe().map(new Function<HashMap<String, Object>, FolderItem>() {
            @Override
            public FolderItem apply(HashMap<String, Object> stringObjectHashMap) throws Exception {
                // The map must hold a JSON array under "folders". A missing key gives null, and
                // the reads below then fail.
                JSONArray folderJsonArray = (JSONArray) stringObjectHashMap.get("folders");
                FolderItem folder = new FolderItem();
                // Values are read by fixed position in the array, so a change in the response
                // layout means updating each index. Index 1 arrives as a string and is parsed into
                // the long id.
                folder.id = Long.valueOf(folderJsonArray.getString(1));
                folder.name = folderJsonArray.getString(2);
                folder.path = SharedPathBuilder.getSharePathArrayList(SharedPathBuilder.buildPath(folderJsonArray.getJSONArray(4)));
                folder.sharedLink = folderJsonArray.getJSONArray(20).getString(0);
                // Only the exact value 1 marks the folder as tracked. Any other number reads as
                // false.
                folder.is_tracking = folderJsonArray.getInteger(26) == 1;
                return folder;
            }
        });
    }

    public void getFolder(long folderId, boolean checkCache, final OnItemOperatorCallback<FolderItem> callback) {
        NetEngine.request(FileFolderApi.getFolder(folderId, checkCache)).enqueue(new NetCallBack<FolderItem>() {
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
     * Renames with updateFolder, passing 0 as the parent. createFolder uses the same call with the
     * ids swapped.
     */
    public void renameFolder(@NonNull long folderId, String name, final OnItemOperatorCallback<FolderItem> callback) {
        NetEngine.request(FileFolderApi.updateFolder(folderId, 0L, name, null)).enqueue(new NetCallBack<FolderItem>() {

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
     * Same update call as renameFolder, but with folder id 0 and the real parent id.
     */
    public void createFolder(@NonNull long parentId, String name, final OnItemOperatorCallback<FolderItem> callback) {
        NetEngine.request(FileFolderApi.updateFolder(0L, parentId, name, null)).enqueue(new NetCallBack<FolderItem>() {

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

    public void updateFileInfo(long fileId, String name, String description, final OnItemOperatorCallback<FileItem> callback) {
        NetEngine.request(FileFolderApi.updateFile(fileId, name, description)).enqueue(new NetCallBack<FileItem>() {
            @Override
            public void onSuccess(FileItem fileModel) {
                callback.onSuccess(fileModel);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * The subscription result is discarded, hence the suppressed lint check. ItemOperatorHelper$12
     * handles success and receives the preview type; ItemOperatorHelper$13 handles errors.
     */
    @SuppressLint("CheckResult")
    public void loadPreviewFile(long parentFileId, String name, final String type, final OnItemOperatorCallback<FileItem> callback) {
        NetEngine.request(FileFolderApi.loadPreviewFile(parentFileId, name, type)).observe().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ItemOperatorHelper$12(this, callback, type), new ItemOperatorHelper$13(this, callback));
    }


    public void moveItems(long source, long target, String[] items, final OnItemOperatorCallback<DataTypes.ItemMoveResponse> callback) {
        NetEngine.request(FileFolderApi.moveItems(items, source, target)).enqueue(new ItemOperatorHelper$14(this, callback));
    }

    /**
     * The server's success flag arrives as a Boolean through onSuccess, so a negative check is not
     * reported as an error.
     */
    public void verifyItems(long source, long target, String[] items, final OnItemOperatorCallback<Boolean> callback) {
        NetEngine.request(FileFolderApi.verifyItems(items, source, target)).enqueue(new ItemOperatorHelper$15(this, callback));
    }

    /**
     * Unlike moveItems, a copy result also refreshes the local cache (see ItemOperatorHelper$16).
     */
    public void copyItems(long source, long target, String[] items, final OnItemOperatorCallback<DataTypes.ItemMoveResponse> callback) {
        NetEngine.request(FileFolderApi.copyItems(items, source, target)).enqueue(new ItemOperatorHelper$16(this, callback));
    }

    /**
     * The API takes the file ids first, then source and target, which is a different order from
     * this method's parameters.
     */
    public void submitForApproval(long sourceId, long targetId, String[] fileIds, final OnItemOperatorCallback<DataTypes.SimpleResponse> callback) {
        NetEngine.request(ApprovalApi.submitApproval(fileIds, sourceId, targetId)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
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

    public void cancelApproval(long sourceId, long targetId, String[] fileIds, final OnItemOperatorCallback<DataTypes.SimpleResponse> callback) {
        NetEngine.request(ApprovalApi.cancelApproval(fileIds, sourceId, targetId)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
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

    public void withdrawApproval(long approvalId, final OnItemOperatorCallback<DataTypes.SimpleResponse> callback) {
        NetEngine.request(ApprovalApi.withdrawApproval(approvalId)).enqueue(new ItemOperatorHelper$19(this, callback));

    }

    /**
     * follow and unfollow report to a plain NetCallBack and pass only the server's success flag as
     * a Boolean.
     */
    public void followItem(BaseItem item, final NetCallBack<Boolean> callback) {
        NetEngine.request(FollowApi.follow(item.getItemTypedId())).enqueue(new ItemOperatorHelper$20(this, callback));
    }

    /**
     * ItemOperatorHelper$21 fills in the version count from the returned list before the callback
     * sees it.
     */
    public void getFileVersions(BaseItem file, final OnItemOperatorCallback<DataTypes.FileVersionBundle> callback) {
        NetEngine.request(FileFolderApi.getFileVersions(file.id)).enqueue(new ItemOperatorHelper$21(this, callback));

    }

    public void unfollowItem(BaseItem item, final NetCallBack<Boolean> callback) {
        NetEngine.request(FollowApi.unfollow(item.getItemTypedId())).enqueue(new ItemOperatorHelper$22(this, callback));
    }


    /**
     * Result channel for the operations above. Request failures arrive in onError.
     */
    public interface OnItemOperatorCallback<T> {
        void onSuccess(T t);

        void onError(Exception e);
    }

    // Typed ids in the form "folder_<id>" or "file_<id>"
    public static String[] buildItemIds(List<BaseItem> items) {
        // The output array has the same length and order as the input, and an empty list gives an
        // empty array. For example, a folder with id 12 becomes "folder_12" and a file with id 7
        // becomes "file_7".
        String[] itemIds = new String[items.size()];
        for (int i = 0; i < itemIds.length; i++) {
            itemIds[i] = items.get(i).isFolder() ? "folder_" + items.get(i).id : "file_" + items.get(i).id;
        }
        return itemIds;
    }

    /**
     * Same id format as buildItemIds, for one item.
     */
    private String buildItemId(BaseItem item) {
        return item.isFolder() ? "folder_" + item.id : "file_" + item.id;
    }

}
