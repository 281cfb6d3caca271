/*
 * Maps a file and preview category to an RxPreview and joins cache paths. buildPreview picks one
 * builder per category group and hands each the same file, category, id and version, though the
 * wps and draw builders take the id as an attempt and the zip builder as a folder id.
 * PREVIEW_CACHE_DIR is read once, when the class loads.
 */
package com.cybezo.io.preview;

import com.cybezo.io.preview.rx.RxDrawIoPreview;
import com.cybezo.io.preview.rx.RxEncPdfPreview;
import com.cybezo.io.preview.rx.RxImagePreview;
import com.cybezo.io.preview.rx.RxMediaPreview;
import com.cybezo.io.preview.rx.RxPreview;
import com.cybezo.io.preview.rx.RxWpsPreview;
import com.cybezo.io.preview.rx.RxYiQiXiePreview;
import com.cybezo.io.preview.rx.RxZipPreview;
import com.cybezo.model.DataTypes;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;

import java.io.File;

public class PreviewUtils {
    /**
     * Evaluated at class initialization; a later change in what getPreviewCache returns is not
     * seen here.
     */
    public static final String PREVIEW_CACHE_DIR = CybezoFileCache.getPreviewCache();

    /**
     * Picks the preview type by category. Any category not listed, such as pdf or excel, gets
     * RxEncPdfPreview. A null category throws NullPointerException at the switch. id (the review
     * the file is seen from, or -1) and version are passed through unchanged.
     */
    public static RxPreview buildPreview(FileItem file, PreviewType.Category category, long id, DataTypes.FileVersion version) {
        RxPreview preview;
        switch (category) {
            case image:
            case image_1024:
            case image_2048:
            case image_originalsize:
                preview = new RxImagePreview.Builder().setFileItem(file).setCategory(category).setReviewId(id).setFileVersion(version).build();
                break;
            case wps:
                preview = new RxWpsPreview.Builder().withFile(file).withCategory(category).withAttempt(id).withVersion(version).build();
                break;
            case draw:
            case drawEdit:
                preview = new RxDrawIoPreview.Builder().withFile(file).withCategory(category).withAttempt(id).withVersion(version).build();
                break;
            case video:
            case audio:
                preview = new RxMediaPreview.Builder().setFileItem(file).setCategory(category).setReviewId(id).setFileVersion(version).build();
                break;
            case coedit:
            case yiqixie:
                preview = new RxYiQiXiePreview.Builder().setFileItem(file).setCategory(category).setReviewId(id).setFileVersion(version).build();
                break;
            case compress:
                preview = new RxZipPreview.Builder().withFile(file).withCategory(category).withFolderId(id).withVersion(version).build();
                break;
            default:
                preview = new RxEncPdfPreview.Builder().setFileItem(file).setCategory(category).setReviewId(id).setFileVersion(version).build();
                break;
        }
        return preview;
    }

    public static String joinPath(String dir, String fileName) {
        // Joins with the platform separator and no normalizing: "cache" and "a.pdf" give
        // "cache/a.pdf" on Unix, and a dir already ending in a separator yields a doubled one.
        return dir + File.separator + fileName;
    }
}
