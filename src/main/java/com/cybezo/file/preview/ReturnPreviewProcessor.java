package com.cybezo.file.preview;

import android.support.annotation.NonNull;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.file.R;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;

/**
 * The "original version" entry of a file's menu: it opens the file's version history, from which
 * the current or an earlier version opens in preview.
 */
public class ReturnPreviewProcessor extends BaseEventPresenter {

    public ReturnPreviewProcessor(@NonNull BasePageInterface page) {
        super(page);
    }

    public boolean handleMenuAction(BaseItem item, String key) {
        if (item instanceof FileItem && getStringRes(R.string.originversion).equals(key)) {
            FileItem fileItem = (FileItem) item;
            CybezoRedirector.openFileHistoryVersion(getPage().getBaseActivity(), fileItem, fileItem.getFile_version_key());
            return true;
        }
        return false;
    }
}
