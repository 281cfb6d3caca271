package com.cybezo.file.folderlist.common;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetCallBack;

/**
 * Verify result: the server's success flag becomes the Boolean passed to onSuccess, so a refusal
 * still arrives as a success with false.
 */
class ItemOperatorHelper$15 implements NetCallBack<DataTypes.SimpleErrorResponse> {
    final ItemOperatorHelper helper;
    final ItemOperatorHelper.OnItemOperatorCallback callback;

    ItemOperatorHelper$15(ItemOperatorHelper itemoperatorhelper, ItemOperatorHelper.OnItemOperatorCallback onitemoperatorcallback) {
        helper = itemoperatorhelper;
        callback = onitemoperatorcallback;
    }

    @Override
    public void onSuccess(DataTypes.SimpleErrorResponse simpleerrorresponse) {
        callback.onSuccess(Boolean.valueOf(simpleerrorresponse.success));
    }

    @Override
    public void onError(Exception exception) {
        callback.onError(exception);
    }
}
