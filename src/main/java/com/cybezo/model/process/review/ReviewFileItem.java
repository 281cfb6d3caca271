package com.cybezo.model.process.review;

import com.cybezo.model.FileType;
import com.cybezo.model.item.FileItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A file under review. id is the review's own copy (negative before the review exists),
 * source_item_id the original file, version the version under review.
 */
public class ReviewFileItem implements Serializable {
    private static final long serialVersionUID = -3356620212565123790L;
    public long id = -1;
    public long review_item_id;
    public long source_item_id;
    public String name;
    public long size;
    public String file_version_key;
    public int version;
    public long created_at;

    /**
     * The files to put under review, each at its current version.
     */
    public static List<ReviewFileItem> from(List<FileItem> fileItems) {
        List<ReviewFileItem> list = new ArrayList<ReviewFileItem>();
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                ReviewFileItem item = new ReviewFileItem();
                item.source_item_id = fileItem.id;
                item.name = fileItem.name;
                item.size = fileItem.size;
                item.file_version_key = fileItem.getFile_version_key();
                item.version = (int) fileItem.version;
                item.created_at = fileItem.created_at != null ? fileItem.created_at : 0;
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The reviewed version as a file, for previewing it inside the review.
     */
    public FileItem convertToReviewFileItem() {
        return toFileItem(id);
    }

    /**
     * The original file.
     */
    public FileItem convertToOriginFileItem() {
        return toFileItem(source_item_id);
    }

    /**
     * An online document (ydoc, yxls), which has no versions to compare.
     */
    public boolean isYiqixie() {
        FileType type = FileType.getFileType(FileType.getFileSuffix(name));
        return type == FileType.ydoc || type == FileType.yxls;
    }

    private FileItem toFileItem(long itemId) {
        FileItem fileItem = new FileItem();
        fileItem.id = itemId;
        fileItem.name = name;
        fileItem.size = size;
        fileItem.setFile_version_key(file_version_key);
        fileItem.version = version;
        fileItem.created_at = created_at;
        fileItem.modified_at = created_at;
        return fileItem;
    }
}
