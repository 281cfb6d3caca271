package com.cybezo.file.folderlist.common;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetCallBack;

/**
 * Unfollow result. Like the follow callback, it forwards only the success flag.
 */
class ItemOperatorHelper$22 implements NetCallBack<DataTypes.SimpleResponse> {
    final ItemOperatorHelper helper;
    final NetCallBack callback;

    ItemOperatorHelper$22(ItemOperatorHelper itemoperatorhelper, NetCallBack netcallback) {
        helper = itemoperatorhelper;
        callback = netcallback;
    }

    @Override
    public void onSuccess(DataTypes.SimpleResponse simpleresponse) {
        callback.onSuccess(Boolean.valueOf(simpleresponse.success));
    }

    @Override
    public void onError(Exception exception) {
        callback.onError(exception);
    }
}
