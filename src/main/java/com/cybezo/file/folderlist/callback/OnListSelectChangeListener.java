/*
 * Callback for a change in a list's selection, carrying three boolean flags.
 */
package com.cybezo.file.folderlist.callback;

public interface OnListSelectChangeListener {
    void onSelectChanged(boolean addOrRemove, boolean butchSelect, boolean isSelected);
}
