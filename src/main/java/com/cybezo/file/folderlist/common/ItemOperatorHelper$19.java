package com.cybezo.file.folderlist.common;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetCallBack;

/**
 * Withdraw-approval result. It passes the response through with no cache update.
 */
class ItemOperatorHelper$19 implements NetCallBack<DataTypes.SimpleResponse> {
    final ItemOperatorHelper helper;
    final ItemOperatorHelper.OnItemOperatorCallback callback;

    ItemOperatorHelper$19(ItemOperatorHelper itemoperatorhelper, ItemOperatorHelper.OnItemOperatorCallback onitemoperatorcallback) {
        helper = itemoperatorhelper;
        callback = onitemoperatorcallback;
    }

    @Override
    public void onSuccess(DataTypes.SimpleResponse simpleresponse) {
        callback.onSuccess(simpleresponse);
    }

    @Override
    public void onError(Exception exception) {
        callback.onError(exception);
    }
}
