/*
 * Persisted offline entry keyed by file id, built from a NewOfflineRecord by copying its data
 * over. create copies state, progress, kind, save path and timing, then derives the key and the
 * version key from the record's FileItem. Equality follows the FileItem, not the key.
 */
package com.cybezo.model.transfer;

import com.zenverel.annotation.ColumnInfo;
import com.zenverel.annotation.Entity;
import com.zenverel.annotation.Ignore;
import com.zenverel.annotation.Relation;
import com.cybezo.model.item.FileItem;

@Entity(tableName = "NewOfflineItem", primaryKey = "file_id")
public class NewOfflineItem extends AbsOfflineItem {
    @Relation
    public FileItem fileItem;
    @ColumnInfo(name = "file_id")
    private long fileId;

    public String file_version_key;

    /**
     * Not stored; it only carries the record's update flag through create.
     */
    @Ignore
    public boolean isUpdate;

    public boolean ignoreNewVersion = false;

    public static NewOfflineItem create(NewOfflineRecord newOfflineRecord) {
        NewOfflineItem newOfflineItem = new NewOfflineItem();
        newOfflineItem.setState(newOfflineRecord.getState());
        newOfflineItem.offlineUrl = newOfflineRecord.offlineUrl;
        newOfflineItem.total = newOfflineRecord.total;
        newOfflineItem.current = newOfflineRecord.current;
        newOfflineItem.kind = newOfflineRecord.kind;
        newOfflineItem.fileSaveIn = newOfflineRecord.fileSaveIn;
        newOfflineItem.finishedTime = newOfflineRecord.finishedTime;
        newOfflineItem.fileItem = newOfflineRecord.fileItem;
        // The record's fileItem must be non-null, because both the key and the version key are
        // read from it.
        newOfflineItem.fileId = newOfflineRecord.fileItem.id;
        newOfflineItem.file_version_key = newOfflineRecord.fileItem.getFile_version_key();
        newOfflineItem.isUpdate = newOfflineRecord.isUpdate();
        return newOfflineItem;
    }

    public boolean isIgnoreNewVersion() {
        return ignoreNewVersion;
    }

    public void setIgnoreNewVersion(boolean ignoreNewVersion) {
        this.ignoreNewVersion = ignoreNewVersion;
    }

    @Override
    public boolean equals(Object o) {
        // fileItem on this instance must be non-null, since equals is called on it.
        return o instanceof NewOfflineItem && fileItem.equals(((NewOfflineItem) o).fileItem);
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    @Override
    public FileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(FileItem item) {
        this.fileItem = item;
    }
}
