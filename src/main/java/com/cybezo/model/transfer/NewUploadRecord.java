/*
 * Persisted upload record for a local file going into a folder, optionally targeting an existing
 * file. Each instance takes a primary key from the static INDEX counter in the no-argument
 * constructor; the path-based constructor chains to it and then reads the extension and size from
 * the file. State, exception and FileItem are stored through converters, and the four resume
 * fields drive supportResumable and clearResumable.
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
public class NewUploadRecord implements Serializable{

    public static int INDEX = 0;

    public String url;
    public String fileSavePath;
    public String fileName;
    @ColumnInfo(name = "transfer_index")
    @PrimaryKey
    private int index;
    public long total;
    public long current;
    public long finishedTime;
    @Convert(converter = UploadStateConverter.class, dbType = String.class)
    private UploadState state;
    public String format;
    @Convert(converter = ExceptionConverter.class, dbType = String.class)
    private Exception exception;
    @Convert(converter = SerializableConverter.class, dbType = String.class)
    public FileItem fileItem;
    public long folder_id;
    /**
     * -1 by default, and kept unless the path-based constructor supplies another value.
     */
    public long target_file_id = -1;
    public String checksum;
    public String uploadServer;
    public String uploadId;
    public String uploadToken;
    public long inqueueTime;
    private long addedTime;

    public NewUploadRecord(){
        // Pre-increment: with INDEX at 3, this record gets 4. At Integer.MAX_VALUE the counter
        // restarts at 0.
        this.index = ++INDEX;
        if (INDEX == Integer.MAX_VALUE) {
            INDEX = 0;
        }
        addedTime = System.currentTimeMillis();
    }

    public void setAddedTime(long addedTime){
        this.addedTime = addedTime;
    }

    public long getAddedTime(){
        return addedTime;
    }

    public NewUploadRecord(long folder_id, long target_file_id, String fileSavePath, String fileName) {
        // Chaining first gives this record its index and addedTime before the fields below are
        // set.
        this();
        this.folder_id = folder_id;
        this.target_file_id = target_file_id;
        this.fileSavePath = fileSavePath;
        this.fileName = fileName;
        format = SystemHelper.getFileExtension(fileName);
        // The size is read once from disk here, so total reflects the file at construction.
        total = SystemHelper.getFileSize(fileSavePath);
    }

    public UploadState getState() {
        return state;
    }

    public void setState(UploadState state) {
        this.state = state;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSucceed(){
        // Both state checks dereference state, so it must be set first.
        return state.equals(UploadState.succeed);
    }

    public boolean isFailed(){
        return state.equals(UploadState.failed);
    }

    public boolean shouldShowIconByPath() {
        return SystemHelper.isRegularFile(fileSavePath);
    }

    public boolean supportResumable() {
        // Needs all four values non-empty; clearResumable blanks them, which makes this false.
        return !TextUtils.isEmpty(uploadServer) && !TextUtils.isEmpty(uploadId)
                && !TextUtils.isEmpty(uploadToken) && !TextUtils.isEmpty(checksum);
    }

    public void clearResumable(){
        uploadServer = "";
        uploadId = "";
        uploadToken = "";
        checksum = "";
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the index, so two records for the same file are unequal.
        return o instanceof NewUploadRecord && index == ((NewUploadRecord) o).index;
    }

}
