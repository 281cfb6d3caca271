package com.cybezo.file.folderlist.common;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetCallBack;

/**
 * Follow result: the response is reduced to its success flag and forwarded to a plain NetCallBack.
 */
class ItemOperatorHelper$20 implements NetCallBack<DataTypes.SimpleResponse> {
    final ItemOperatorHelper helper;
    final NetCallBack callback;

    ItemOperatorHelper$20(ItemOperatorHelper itemoperatorhelper, NetCallBack netcallback) {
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
