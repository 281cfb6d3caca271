package com.cybezo.base.imagechoose.bean;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;

/**
 * One image or video of the media store, as read from a {@link com.cybezo.base.imagechoose.imageloader.MediaLoader}
 * cursor.
 */
public class Item implements Serializable {
    private static final long serialVersionUID = 2519442106245418434L;

    private final long id;
    private final String filePath;
    private final String mimeType;
    /**
     * Seconds since the epoch, as the media store keeps it.
     */
    private final long dateModified;
    private final long size;

    public Item(long id, String filePath, String mimeType, long dateModified, long size) {
        this.id = id;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.dateModified = dateModified;
        this.size = size;
    }

    /**
     * Reads the row the cursor stands on; the cursor must carry the MediaLoader projection.
     */
    public static Item valueOf(Cursor cursor) {
        return new Item(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
    }

    public long getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDateModified() {
        return dateModified;
    }

    public long getSize() {
        return size;
    }
}
