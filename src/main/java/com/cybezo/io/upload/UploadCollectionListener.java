package com.cybezo.io.upload;

import com.cybezo.model.transfer.CollectionUploadRecord;

/**
 * Callbacks for one collection upload. Each receives the CollectionUploadRecord the event belongs
 * to, and onError also receives the exception that ended that item.
 */
public interface UploadCollectionListener {
    /**
     * when collection begin to upload
     */
    void onStart(CollectionUploadRecord record);

    /**
     * when upload any of the content items in collection failed
     */
    void onError(CollectionUploadRecord record, Exception exception);

    /**
     * when upload any of the content items in collection succeed
     */
    void onSucceed(CollectionUploadRecord record);

    /**
     * when upload any of the content items in collection paused
     */
    void onPause(CollectionUploadRecord record);

    /**
     * when upload any of the content items in collection canceled
     */
    void onCancel(CollectionUploadRecord record);

    /**
     * when upload any of the content items in collection paused for network issue
     */
    void onWaitForNet(CollectionUploadRecord record);

    /**
     * when upload all of the content items in collection finished
     */
    void onRemove(CollectionUploadRecord record);
}
