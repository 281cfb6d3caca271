/*
 * Persisted offline transfer record keyed by a transfer index that each new instance takes from
 * the static INDEX counter, with the FileItem and any exception stored as serialized strings.
 * encrypted and the update flag are marked Ignore, so they are not stored. Two records are equal
 * when their indexes match.
 */
package com.cybezo.model.transfer;

import com.zenverel.annotation.ColumnInfo;
import com.zenverel.annotation.Convert;
import com.zenverel.annotation.Entity;
import com.zenverel.annotation.Ignore;
import com.zenverel.annotation.PrimaryKey;
import com.zenverel.core.converter.SerializableConverter;
import com.cybezo.model.item.FileItem;

@Entity(tableName = "NewOfflineRecord")
public class NewOfflineRecord extends AbsOfflineItem {
    @Convert(converter = SerializableConverter.class, dbType = String.class)
    public FileItem fileItem;
    public long inqueueTime;

    @Ignore
    public int encrypted;

    @ColumnInfo(name = "file_id")
    private long fileId;

    @Convert(converter = SerializableConverter.class, dbType = String.class)
    private Exception exception;

    @Ignore
    private boolean isUpdate;

    @ColumnInfo(name = "transfer_index")
    @PrimaryKey
    private int index;
    private long addedTime;

    public void setAddedTime(long addedTime){
        this.addedTime = addedTime;
    }

    public long getAddedTime(){
        return addedTime;
    }

    public static int INDEX = 0;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public NewOfflineRecord() {
        // Pre-increment: with INDEX at 0, the first record gets 1. After INDEX hits
        // Integer.MAX_VALUE it restarts at 0, so later records reuse low indexes.
        this.index = ++INDEX;
        if (INDEX == Integer.MAX_VALUE) {
            INDEX = 0;
        }
        // addedTime is stamped at construction, and setAddedTime can overwrite it.
        addedTime = System.currentTimeMillis();
    }

    @Override
    public FileItem getFileItem() {
        return fileItem;
    }

    public long getFileId() {
        // Reads the id from fileItem, which must be non-null.
        return fileItem.id;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NewOfflineRecord && index == ((NewOfflineRecord) o).index;
    }
}
