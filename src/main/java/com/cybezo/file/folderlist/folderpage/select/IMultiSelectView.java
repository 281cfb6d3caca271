/*
 * Receives notices when select mode turns on or off and when the selection changes.
 */
package com.cybezo.file.folderlist.folderpage.select;

import com.cybezo.base.framework.mvp.ViewInterface;

public interface IMultiSelectView<T> extends ViewInterface {

    void onSelectModeChanged(boolean selectMode);

    void onSelectionChanged();

}
