package com.cybezo.file.folderlist.common;

import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.net.scene.NetCallBack;

/**
 * Copy result: the returned files and folders are written to the local cache before the callback
 * runs.
 */
class ItemOperatorHelper$16 implements NetCallBack<DataTypes.ItemMoveResponse> {
    final ItemOperatorHelper helper;
    final ItemOperatorHelper.OnItemOperatorCallback callback;

    ItemOperatorHelper$16(ItemOperatorHelper itemoperatorhelper, ItemOperatorHelper.OnItemOperatorCallback onitemoperatorcallback) {
        helper = itemoperatorhelper;
        callback = onitemoperatorcallback;
    }

    @Override
    public void onSuccess(DataTypes.ItemMoveResponse itemmoveresponse) {
        // If the response or its list is null, the cache step is skipped but the callback still
        // fires.
        if (itemmoveresponse != null && itemmoveresponse.files_and_folders != null)
            FileFolderService.getInstance().replaceBaseItemList(itemmoveresponse.files_and_folders);
        callback.onSuccess(itemmoveresponse);
    }

    @Override
    public void onError(Exception exception) {
        callback.onError(exception);
    }
}
