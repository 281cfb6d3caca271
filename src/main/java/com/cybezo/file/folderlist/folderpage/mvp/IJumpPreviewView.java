/*
 * Callback through which a preview presenter hands over the file item it resolved.
 */
package com.cybezo.file.folderlist.folderpage.mvp;

import com.cybezo.base.framework.mvp.ViewInterface;
import com.cybezo.model.item.FileItem;

public interface IJumpPreviewView extends ViewInterface {

    void showPreviewItem(FileItem data);

}
