package com.cybezo.file.folderlist.common;

import io.reactivex.functions.Consumer;

/**
 * Error consumer for the document creations. The throwable is cast to Exception so it fits
 * OnItemOperatorCallback.onError.
 */
class ItemOperatorHelper$13 implements Consumer {
    final ItemOperatorHelper helper;
    final ItemOperatorHelper.OnItemOperatorCallback callback;

    ItemOperatorHelper$13(ItemOperatorHelper itemoperatorhelper, ItemOperatorHelper.OnItemOperatorCallback onitemoperatorcallback) {
        helper = itemoperatorhelper;
        callback = onitemoperatorcallback;
    }

    @Override
    public void accept(Object obj) throws Exception {
        handleError((Throwable) obj);
    }

    public void handleError(Throwable throwable) throws Exception {
        callback.onError((Exception) throwable);
    }
}
