package com.cybezo.file.folderlist.common;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetCallBack;

/**
 * File versions result. The bundle's size is set from its list before it is handed on.
 */
class ItemOperatorHelper$21 implements NetCallBack<DataTypes.FileVersionBundle> {
    final ItemOperatorHelper helper;
    final ItemOperatorHelper.OnItemOperatorCallback callback;

    ItemOperatorHelper$21(ItemOperatorHelper itemoperatorhelper, ItemOperatorHelper.OnItemOperatorCallback onitemoperatorcallback) {
        helper = itemoperatorhelper;
        callback = onitemoperatorcallback;
    }

    @Override
    public void onSuccess(DataTypes.FileVersionBundle fileversionbundle) {
      // size comes from the list; for example, three entries in file_versions give size 3. A null
      // bundle skips this step and is still passed to onSuccess.
      if (fileversionbundle != null) {
        fileversionbundle.size = fileversionbundle.file_versions.size();
      }
        callback.onSuccess(fileversionbundle);
    }

    @Override
    public void onError(Exception exception) {
        callback.onError(exception);
    }
}
