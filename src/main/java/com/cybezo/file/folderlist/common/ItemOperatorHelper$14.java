package com.cybezo.file.folderlist.common;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetCallBack;

/**
 * Passes a move result through unchanged. Unlike the copy callback, it does not touch the local
 * file and folder cache.
 */
class ItemOperatorHelper$14 implements NetCallBack<DataTypes.ItemMoveResponse> {
    final ItemOperatorHelper helper;
    final ItemOperatorHelper.OnItemOperatorCallback callback;

    ItemOperatorHelper$14(ItemOperatorHelper itemoperatorhelper, ItemOperatorHelper.OnItemOperatorCallback onitemoperatorcallback) {
        helper = itemoperatorhelper;
        callback = onitemoperatorcallback;
    }

    @Override
    public void onSuccess(DataTypes.ItemMoveResponse itemmoveresponse) {
        callback.onSuccess(itemmoveresponse);
    }

    @Override
    public void onError(Exception exception) {
        callback.onError(exception);
    }
}
