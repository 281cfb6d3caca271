package com.cybezo.file.folderselect.file;

/**
 * The host of the selector pages (BaseFolderSelectActivity): it says which rows can be picked and
 * how they are shown.
 */
public interface ItemSelecterManagerInterface {
    /**
     * Whether picking is allowed at all right now.
     */
    boolean isSelectEnabled();

    /**
     * Whether item may be picked.
     */
    boolean canSelect(Object item);

    /**
     * Whether item's row shows a check box.
     */
    boolean shouldShowCheckBox(Object item);

    boolean canSelectFile();

    boolean canSelectFolder();

    /**
     * Whether files are listed besides folders.
     */
    boolean canShowFile();
}
