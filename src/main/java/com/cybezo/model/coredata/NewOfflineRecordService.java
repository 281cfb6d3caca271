package com.cybezo.model.coredata;

import com.cybezo.model.transfer.NewOfflineRecord;

/**
 * The stored offline (keep on device) tasks, finished ones included.
 */
public class NewOfflineRecordService extends CoreDataBaseService<NewOfflineRecord> {
    private static NewOfflineRecordService instance;

    protected NewOfflineRecordService() {
    }

    public synchronized static NewOfflineRecordService instance() {
        if (instance == null) {
            instance = new NewOfflineRecordService();
        }
        return instance;
    }
}
