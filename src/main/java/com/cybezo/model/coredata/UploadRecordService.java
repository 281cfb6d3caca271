/*
 * Keeps one shared service over the stored upload records, created lazily by instance() and
 * returned again on every later call.
 */
package com.cybezo.model.coredata;

import com.cybezo.model.transfer.NewUploadRecord;

/**
 * The stored upload tasks, finished ones included.
 */
public class UploadRecordService extends CoreDataBaseService<NewUploadRecord> {
    private static UploadRecordService instance;

    protected UploadRecordService() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two services.
     */
    public synchronized static UploadRecordService instance() {
        if (instance == null) {
            instance = new UploadRecordService();
        }
        return instance;
    }
}
