/*
 * Preview source for encrypted PDFs. It reuses the base polling, and on success it stores the
 * representation's password keyed by the file version key.
 */
package com.cybezo.io.preview.rx;

import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.EncryptRepretationService;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.preview.Representation;

public class RxEncPdfPreview extends RxFilePreview{

    @Override
    protected void onSucceed(Representation result) {
        // Stored before the base hook resets the attempt counter; replace stores the record for
        // this version key.
        EncryptRepretationService.replace(new EncryptRepretation(fileItem.getFile_version_key(), result.password));
        super.onSucceed(result);
    }
    

    /**
     * Each setter writes straight into one instance, and build returns that same instance, so a
     * builder yields only one preview.
     */
    public static class Builder {
        private RxEncPdfPreview preview;

        public Builder() {
            preview = new RxEncPdfPreview();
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

        public RxEncPdfPreview build() {
            return preview;
        }
    }
}
