/*
 * Preview source for images. It reuses the base polling, and on success it records or clears HD
 * support for the file version.
 */
package com.cybezo.io.preview.rx;

import com.cybezo.io.hd.HDUtils;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.HDSupport;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.preview.Representation;

public class RxImagePreview extends RxFilePreview{

    @Override
    protected void onSucceed(Representation result) {
        // has_originalsize decides whether an HDSupport entry (version key and file id) is saved
        // or removed, by version key, before the base reset.
        if(result.has_originalsize){
            HDUtils.INSTANCE.saveHDSupport(new HDSupport(fileItem.getFile_version_key(),fileItem.id));
        }else{
            HDUtils.INSTANCE.removeHDSupport(fileItem.getFile_version_key());
        }
        super.onSucceed(result);
    }

    /**
     * Setters write straight into one instance, and build returns that same instance.
     */
    public static class Builder {
        private RxImagePreview preview;

        public Builder() {
            preview = new RxImagePreview();
        }

        public Builder setFileItem(FileItem item) {
            this.preview.fileItem = item;
            return this;
        }

        public Builder setFileVersion(DataTypes.FileVersion version) {
            preview.fileVersion = version;
            return this;
        }

        public Builder setReviewId(long reviewId) {
            preview.reviewId = reviewId;
            return this;
        }

        public Builder setCategory(PreviewType.Category category) {
            preview.category = category;
            return this;
        }

        public RxImagePreview build() {
            return preview;
        }
    }
}
