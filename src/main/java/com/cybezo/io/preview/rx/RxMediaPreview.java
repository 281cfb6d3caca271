/*
 * Preview source for media files. It uses the base polling unchanged and adds only a builder.
 */
package com.cybezo.io.preview.rx;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;

public class RxMediaPreview extends RxFilePreview{

    /**
     * Setters fill the inherited fields of one instance, which build returns.
     */
    public static class Builder {
        private RxMediaPreview preview;

        public Builder() {
            preview = new RxMediaPreview();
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

        public RxMediaPreview build() {
            return preview;
        }
    }
}
