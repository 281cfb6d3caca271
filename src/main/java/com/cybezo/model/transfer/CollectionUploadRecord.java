/*
 * Persisted upload record for a file sent under a process id, holding progress, state, any
 * failure, and the server session values needed to resume. The path-based constructor assigns the
 * next primary key from the static INDEX counter and reads the extension and size from the file on
 * disk; the no-argument constructor sets none of this. supportResumable and clearResumable work as
 * a pair over the four resume fields.
 */
package com.cybezo.model.transfer;

import android.text.TextUtils;

import com.zenverel.annotation.ColumnInfo;
import com.zenverel.annotation.Convert;
import com.zenverel.annotation.Entity;
import com.zenverel.annotation.PrimaryKey;
import com.zenverel.core.converter.SerializableConverter;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.coredata.convert.ExceptionConverter;
import com.cybezo.model.coredata.convert.UploadStateConverter;
import com.cybezo.model.item.FileItem;

import java.io.Serializable;

@Entity
public class CollectionUploadRecord implements Serializable {

    /**
     * Shared counter for primary keys; the next record takes its current value.
     */
    public static int INDEX = 0;

    public String url;
    @ColumnInfo(name = "transfer_index")
    @PrimaryKey
    public int index;
    public long total;
    public long current;
    public long finishedTime;
    public String fileSavePath;
    public String fileName;
    @Convert(converter = UploadStateConverter.class, dbType = String.class)
    private UploadState state;
    public String format;
    @Convert(converter = ExceptionConverter.class, dbType = String.class)
    private Exception exception;
    @Convert(converter = SerializableConverter.class, dbType = String.class)
    public FileItem fileItem;
    public long file_id;
    public String file_version_key;
    public String checksum;
    public String uploadServer;
    public String uploadId;
    public String uploadToken;
    public long processId;
    private long addedTime;
    public long inqueueTime;

    public void setAddedTime(long addedTime){
        this.addedTime = addedTime;
    }

    public long getAddedTime(){
        return addedTime;
    }

    public CollectionUploadRecord(){

    }

    public CollectionUploadRecord(String fileSavePath, String fileName, long processId) {
        // Post-increment: with INDEX at 5, this record gets 5 and INDEX becomes 6. Once INDEX
        // reaches Integer.MAX_VALUE, it restarts at 0.
        index = INDEX++;
        if (INDEX == Integer.MAX_VALUE) {
            INDEX = 0;
        }
        this.fileName = fileName;
        this.fileSavePath = fileSavePath;
        this.processId = processId;
        format = SystemHelper.getFileExtension(fileName);
        // The size is read once here, so total reflects the file as it was at construction.
        total = SystemHelper.getFileSize(fileSavePath);
        addedTime = System.currentTimeMillis();
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public UploadState getState() {
        return state;
    }

    public void setState(UploadState state) {
        this.state = state;
    }

    public boolean isFault() {
        // state must be set before this is called, since it is dereferenced directly.
        return state.equals(UploadState.failed);
    }

    public boolean shouldShowIconByPath() {
        return SystemHelper.isRegularFile(fileSavePath);
    }

    public boolean supportResumable() {
        // All four values must be non-empty; clearing any one of them disables resuming.
        return !TextUtils.isEmpty(uploadServer) && !TextUtils.isEmpty(uploadId)
                && !TextUtils.isEmpty(uploadToken) && !TextUtils.isEmpty(checksum);
    }

    public void clearResumable(){
        uploadServer = "";
        uploadId = "";
        uploadToken = "";
        checksum = "";
    }
}
