/*
 * Builds media-store queries as CursorLoaders. The private constructor fixes the URI, columns and
 * sort order that every query shares, and newInstance supplies only the WHERE clause and its
 * arguments for the chosen type.
 */
package com.cybezo.base.imagechoose.imageloader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * Loads the device's images and/or videos from the media store, newest first. The rows carry the
 * columns that {@link com.cybezo.base.imagechoose.bean.Item#valueOf} reads; empty files are left
 * out.
 */
public class MediaLoader extends CursorLoader {

    public enum LoadType {
        Image, Video, ImageAndVideo
    }

    /**
     * The Files table covers files of every media type, so images and videos are told apart by the
     * MEDIA_TYPE filter in newInstance, not by the URI.
     */
    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");

    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MEDIA_TYPE};

    private static final String ORDER_BY = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";

    private MediaLoader(Context context, String selection, String[] selectionArgs) {
        super(context, QUERY_URI, PROJECTION, selection, selectionArgs, ORDER_BY);
    }

    public static MediaLoader newInstance(Context context, LoadType type) {
        String sizeClause = MediaStore.Files.FileColumns.SIZE + ">0";
        // Each "?" takes one selectionArgs entry in order, so the number of placeholders in a
        // clause must equal the length of its argument array.
        String mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String image = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        String video = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        switch (type) {
            case Image:
                return new MediaLoader(context, mediaType + " AND " + sizeClause, new String[]{image});
            case Video:
                return new MediaLoader(context, mediaType + " AND " + sizeClause, new String[]{video});
            case ImageAndVideo:
            default:
                // For ImageAndVideo the clause is "(media_type=? OR media_type=?) AND _size>0"
                // with args {image, video}. The parentheses make the size test apply to both
                // types.
                return new MediaLoader(context, "(" + mediaType + " OR " + mediaType + ") AND " + sizeClause,
                        new String[]{image, video});
        }
    }
}
