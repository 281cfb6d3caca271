package com.cybezo.file.folderlist.common;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.PreviewType;
import com.cybezo.net.NetworkException;

import io.reactivex.functions.Consumer;

/**
 * Success consumer for the document creations. type holds the document type the request was made
 * with.
 */
class ItemOperatorHelper$12 implements Consumer {
    final ItemOperatorHelper helper;
    final ItemOperatorHelper.OnItemOperatorCallback callback;
    final String type;

    ItemOperatorHelper$12(ItemOperatorHelper itemoperatorhelper, ItemOperatorHelper.OnItemOperatorCallback onitemoperatorcallback, String s) {
        helper = itemoperatorhelper;
        callback = onitemoperatorcallback;
        type = s;
    }

    @Override
    public void accept(Object obj) throws Exception {
        handleResult((DataTypes.YiqixieFileBundle) obj);
    }

  public void handleResult(final DataTypes.YiqixieFileBundle bundle) throws Exception {
        // A response whose success is false becomes a NetworkException carrying the server
        // message, and nothing is cached.
        if (!bundle.success) {
            callback.onError(new NetworkException(bundle.message));
            return;
        }
        // Draw previews keep their category in the local cache
        if (TextUtils.equals(type, com.cybezo.model.item.PreviewType.Category.draw.toString()))
            bundle.file.setPreview_category(com.cybezo.model.item.PreviewType.Category.draw.toString());
        // The cache is updated before the callback, so anything reading it then sees the new file,
        // including any draw category set above.
        FileFolderService.getInstance().replace(bundle.file);

        callback.onSuccess(bundle.file);
    }
}
