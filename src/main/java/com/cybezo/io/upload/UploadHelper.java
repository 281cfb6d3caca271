/*
 * Keeps a single, main-thread-driven queue of file uploads. Each record is keyed by file path and
 * folder id, paired with an UploadHandler, persisted through CoreData, and fanned out to
 * registered listeners. Public calls such as enqueue, pause and cancel change the shared records
 * list and handler map, then call scheduleNext. scheduleNext starts the oldest unfinished record
 * only when that record is in the wait state, so uploads run one after another. Handlers report
 * progress back through internalListener, and networkListener pauses or resumes records as
 * connectivity changes. On creation, records saved by earlier sessions are reloaded from the
 * database and re-queued once the network allows.
 */
package com.cybezo.io.upload;

import android.os.Looper;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.zenverel.core.CoreData;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.ext.log.Witness;
import com.cybezo.ext.log.model.ThrowableModel;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.io.upload.exception.WrappedUploadException;
import com.cybezo.io.upload.handler.DirectUploadHandler;
import com.cybezo.io.upload.handler.ResumableUploadHandler;
import com.cybezo.io.upload.handler.UploadHandler;
import com.cybezo.io.upload.handler.UploadInternalListener;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.net.NetworkException;
import com.cybezo.net.monitor.NetType;
import com.cybezo.net.monitor.NetworkChangeListener;
import com.cybezo.net.monitor.NetworkMonitor;
import com.bravilia.transfermanager.monitor.MonitorListener;
import com.bravilia.transfermanager.upload.UploadManager;
import com.bravilia.transfermanager.upload.processor.HttpUrlUploadProcessor;
import com.bravilia.transfermanager.upload.processor.IUploadProcessor;
import com.bravilia.transfermanager.upload.provider.IFileProvider;
import com.bravilia.transfermanager.upload.provider.RandomFileProvider;
import com.bravilia.transfermanager.upload.task.IUploadTask;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class UploadHelper {

    private static final String TAG = "UploadHelper";

    /**
     * Eager singleton: building it at class load registers the network listener and starts loading
     * saved records from the database.
     */
    public final static UploadHelper INSTANCE = new UploadHelper();

    /**
     * Handlers keyed by buildKey. A key has a handler only while the record is queued or running;
     * pause, cancel, completion and failure each remove it.
     */
    private Map<String, UploadHandler> handlers = new HashMap<>();

    /**
     * UploadListener callbacks by caller tag; adding again under the same tag replaces the earlier
     * listener.
     */
    final Map<String, UploadListener> listeners = new HashMap<>();

    /**
     * Receives the waiting, active and failed counts after each queue change.
     */
    final Map<String, UploadQueueListener> queueListeners = new HashMap<>();

    /**
     * Reacts to connectivity changes for every record in the list, not only the running one.
     */
    private final NetworkChangeListener networkListener = new NetworkChangeListener() {
        @Override
        public void onNetworkChanged(boolean isConnected, @NotNull NetType netType) {
            // Upload is allowed when connected and either the Wi-Fi-only setting is off or the
            // device is on Wi-Fi. For example, a connected mobile network with the setting on
            // takes the else branch.
            if (isConnected && (!SettingProvider.isWifiDownloadOnly() || (SettingProvider.isWifiDownloadOnly() && NetworkMonitor.INSTANCE.isWifi()))) {
                for (NewUploadRecord record : records) {
                    if (UploadState.isWaitingForNet(record.getState())) {
                        // Re-enqueues through upload(record), which reuses the existing record and
                        // gives it a fresh handler.
                        upload(record);
                    }
                }
            } else {
                for (NewUploadRecord record : records) {
                    // Records that are running, waiting or ready are paused and marked
                    // wait_for_net, so they are picked up again by the branch above when the
                    // network returns.
                    if (UploadState.isExecuting(record.getState()) || UploadState.isWaiting(record.getState()) || UploadState.isReady(record.getState())) {
                        UploadHandler handler = getHandlers().get(buildKey(record));
                        handler.pause();
                        record.setState(UploadState.wait_for_net);
                        for (UploadListener listener : listeners.values()) {
                            listener.onRecordStateChanged(record);
                        }
                    }
                }
            }
        }
    };
    /**
     * Callback sink that every handler created in enqueue reports to; it keeps the records list,
     * the database and the listeners in step.
     */
    private final UploadInternalListener internalListener = new UploadInternalListener() {
        @Override
        public void onRecordUpdated(@NotNull NewUploadRecord record) {
            // contains relies on the record's equals. The first report of a record appends it and
            // fires onRecordAdded; later reports fire onRecordUpdated.
            boolean added = !records.contains(record);
            if (added) {
                records.add(record);
            }
            // Every update is written back with replaceAsync, so the saved copy follows the
            // in-memory state.
            CoreData.getInstance().getDao(NewUploadRecord.class).replaceAsync(record);
            for (UploadListener listener : listeners.values()) {
                if (added) {
                    listener.onRecordAdded(record);
                } else {
                    listener.onRecordUpdated(record);
                }
            }
            for (UploadQueueListener listener : queueListeners.values()) {
                listener.onQueueChanged(getWaitingCount(), getActiveCount(), getFailedCount());
            }
        }

        @Override
        public void onReadyForUpload(@NotNull NewUploadRecord record) {
            CoreData.getInstance().getDao(NewUploadRecord.class).replaceAsync(record);
            for (UploadListener listener : listeners.values()) {
                listener.onRecordStateChanged(record);
            }
        }

        @Override
        public void onStateChanged(@NotNull NewUploadRecord record, boolean changeable) {
            // Only changes flagged changeable are persisted; progress listeners hear every call,
            // so frequent progress ticks do not each cause a write.
            if (changeable) {
                CoreData.getInstance().getDao(NewUploadRecord.class).replaceAsync(record);
            }
            for (UploadListener listener : listeners.values()) {
                listener.onRecordProgress(record);
            }
        }

        @Override
        public void onUploadCompleted(@NotNull NewUploadRecord record) {
            // The completed record leaves the list before listeners and counts run, so the counts
            // already exclude it. scheduleNext then moves to the next record.
            records.remove(record);
            getHandlers().remove(buildKey(record));
            CoreData.getInstance().getDao(NewUploadRecord.class).replaceAsync(record);
            // Stores the uploaded file item through FileFolderService.
            FileFolderService.getInstance().replace(record.fileItem);
            for (UploadListener listener : listeners.values()) {
                listener.onRecordSucceed(record);
            }
            for (UploadQueueListener listener : queueListeners.values()) {
                listener.onQueueChanged(getWaitingCount(), getActiveCount(), getFailedCount());
            }
            scheduleNext();
        }

        @Override
        public void onUploadFailed(@NotNull NewUploadRecord record, @NotNull Exception error) {
            // The handler is dropped first, so the retry below can install a new one under the
            // same key.
            getHandlers().remove(buildKey(record));
            // An invalid upload token or an expired URL is retried by enqueuing the same record
            // again instead of being reported as a failure.
            if (error instanceof NetworkException && (((NetworkException) error).getExceptionType().equals(NetworkException.NetExcep.invalid_upload_token) || ((NetworkException) error).getExceptionType().equals(NetworkException.NetExcep.url_expired))) {
                upload(record);
            } else {
                // Any other error keeps the record in the list, saves it and reports
                // onRecordFailed; it is counted by getFailedCount if its state is failed.
                CoreData.getInstance().getDao(NewUploadRecord.class).replaceAsync(record);
                for (UploadListener listener : listeners.values()) {
                    listener.onRecordFailed(record, error);
                }
                for (UploadQueueListener listener : queueListeners.values()) {
                    listener.onQueueChanged(getWaitingCount(), getActiveCount(), getFailedCount());
                }
                scheduleNext();
            }
        }

        @Override
        public void onWaitForNetwork(@NotNull NewUploadRecord record) {
            CoreData.getInstance().getDao(NewUploadRecord.class).replaceAsync(record);
            for (UploadListener listener : listeners.values()) {
                listener.onRecordStateChanged(record);
            }
        }
    };

    /**
     * Shared queue of records in display order. Every public method that touches it calls
     * checkMainThread first, and that check only logs.
     */
    final List<NewUploadRecord> records = new ArrayList<>();

    /**
     * The single-thread executor makes the manager run its tasks one at a time on one background
     * thread. Each task gets an HttpUrlUploadProcessor reading through a RandomFileProvider.
     */
    private UploadManager uploadManager = new UploadManager.Builder()
            .executor(Executors.newSingleThreadExecutor())
            .processorFactory(new IUploadProcessor.Factory() {
                @NotNull
                @Override
                public IUploadProcessor create(@NotNull IUploadTask task, @NotNull IFileProvider provider) {
                    return new HttpUrlUploadProcessor(task, provider);
                }
            })
            .fileProviderFactory(new IFileProvider.Factory() {
                @NotNull
                @Override
                public IFileProvider create(@NotNull IUploadTask task) {
                    return new RandomFileProvider(task);
                }
            })
            .monitorListener(new MonitorListener() {
                @Override
                public void onFailure(@NotNull Exception exception, @NotNull String s) {
                    // Each failure reported by the manager is both logged as an error and reported
                    // as an exception, wrapped with the message it came with.
                    Witness.logError(ThrowableModel.create(TAG, new WrappedUploadException(s, exception)));
                    Witness.logException(new WrappedUploadException(s, exception));
                }
            })
            .build();

    /**
     * Registers under the class's simple name, so registering again with that tag would replace
     * this listener.
     */
    private UploadHelper() {
        NetworkMonitor.INSTANCE.addListener(UploadHelper.class.getSimpleName(), networkListener);
        recoverRecords();
    }

    final Map<String, UploadHandler> getHandlers() {
        // Recreates the map if it is null, so callers never get null back.
        if (handlers == null) this.handlers = new HashMap<>();
        return handlers;
    }

    @MainThread
    public void start() {
        checkMainThread();


    }

    @MainThread
    public void upload(NewUploadRecord record) {
        // Falls back to the name taken from the saved path when the record has no file name.
        enqueue(record.folder_id, record.fileSavePath, record.target_file_id, TextUtils.isEmpty(record.fileName) ? SystemHelper.getFileName(record.fileSavePath) : record.fileName);
    }

    @MainThread
    public void upload(long folderId, UploadFileBeen uploadFileBeen) {
        enqueue(folderId, uploadFileBeen.getPath(), uploadFileBeen.getTarget_file_id(), uploadFileBeen.getName());
    }

    @MainThread
    public void enqueue(long folderId, String filePath, long targetFileId, String fileName) {
        checkMainThread();
        // Skips a path and folder pair that is already executing or ready; a waiting, paused or
        // failed one is requeued.
        if (hasActiveUpload(filePath, folderId)) {
            return;
        }
        NewUploadRecord record = null;
        // Looks for an existing record with the same key, so requeuing a paused or failed file
        // reuses its record instead of making a duplicate.
        for (NewUploadRecord item : records) {
            if (buildKey(item).equals(buildKey(filePath, folderId))) {
                record = item;
                break;
            }
        }
        UploadHandler handler;
        // A resumable existing record gets a ResumableUploadHandler; an existing non-resumable
        // record and a brand-new one both get a DirectUploadHandler.
        if (record != null && record.supportResumable()) {//从队列中初始化的上传
            handler = new ResumableUploadHandler(uploadManager, record, internalListener);
            record.setState(UploadState.wait);
            // inqueueTime decides the order in scheduleNext, so requeuing moves a record behind
            // everything queued earlier.
            record.inqueueTime = System.currentTimeMillis();
            internalListener.onRecordUpdated(record);
        } else if (record != null && !record.supportResumable()) {
            handler = new DirectUploadHandler(uploadManager, record, internalListener);
            record.setState(UploadState.wait);
            record.inqueueTime = System.currentTimeMillis();
            internalListener.onRecordUpdated(record);
        } else {
            NewUploadRecord record2 = new NewUploadRecord(folderId, targetFileId, filePath, fileName);
            handler = new DirectUploadHandler(uploadManager, record2, internalListener);
            record2.setState(UploadState.wait);
            record2.inqueueTime = System.currentTimeMillis();
            internalListener.onRecordUpdated(record2);
        }
        // The new handler replaces any handler already stored under the key; the record itself was
        // added by onRecordUpdated above.
        getHandlers().put(buildKey(filePath, folderId), handler);
        scheduleNext();
    }

    @MainThread
    public void cancelAll() {
        checkMainThread();
        // Cancels every handler, marks each record canceled and empties the list with the
        // iterator's remove. The database is cleared as a whole afterwards.
        Iterator<NewUploadRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            NewUploadRecord record = iterator.next();
            UploadHandler handler = getHandlers().remove(buildKey(record));
            if (handler != null) {
                handler.cancel();
            }
            record.setState(UploadState.canceled);
            iterator.remove();
        }
        CoreData.getInstance().getDao(NewUploadRecord.class).deleteAllAsync();
    }

    @MainThread
    public void cancel(NewUploadRecord record) {
        checkMainThread();
        // The handler is cancelled even if no matching record is found in the list.
        UploadHandler handler = getHandlers().remove(buildKey(record));
        if (handler != null) {
            handler.cancel();
        }
        Iterator<NewUploadRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            NewUploadRecord next = iterator.next();
            if (buildKey(next).equals(buildKey(record))) {
                next.setState(UploadState.canceled);
                iterator.remove();
                // The record is deleted from the database by its index, so a cancelled upload is
                // not restored on the next start.
                CoreData.getInstance().getDao(NewUploadRecord.class).deleteByKeyAsync(next.getIndex());
                for (UploadListener listener : listeners.values()) {
                    listener.onRecordRemoved(next);
                }
                for (UploadQueueListener listener : queueListeners.values()) {
                    listener.onQueueChanged(getWaitingCount(), getActiveCount(), getFailedCount());
                }
                break;
            }
        }
        scheduleNext();
    }

    @MainThread
    public void pause(NewUploadRecord record) {
        checkMainThread();
        // Removing the handler means scheduleNext will not start this record again. Calling upload
        // later gives it a new handler and a new queue time.
        UploadHandler handler = getHandlers().remove(buildKey(record));
        if (handler != null) {
            handler.pause();
        }
        for (NewUploadRecord item : records) {
            if (buildKey(item).equals(buildKey(record))) {
                // The paused record stays in the list and in the database with the paused state.
                item.setState(UploadState.paused);
                CoreData.getInstance().getDao(NewUploadRecord.class).replaceAsync(item);
                for (UploadListener listener : listeners.values()) {
                    listener.onRecordStateChanged(item);
                }
                for (UploadQueueListener listener : queueListeners.values()) {
                    listener.onQueueChanged(getWaitingCount(), getActiveCount(), getFailedCount());
                }
                break;
            }
        }
        scheduleNext();
    }

    @MainThread
    public void addListener(String tag, UploadListener listener) {
        checkMainThread();
        listeners.put(tag, listener);
    }

    @MainThread
    public void removeListener(String tag) {
        checkMainThread();
        listeners.remove(tag);
    }

    @MainThread
    public void addQueueListener(String tag, UploadQueueListener listener) {
        checkMainThread();
        queueListeners.put(tag, listener);
    }

    @MainThread
    public void removeQueueListener(String tag) {
        checkMainThread();
        queueListeners.remove(tag);
    }

    @MainThread
    public List<NewUploadRecord> getRecords() {
        checkMainThread();
        // Returns a copy, so callers can iterate it while the queue changes.
        return new ArrayList<>(records);
    }

    @MainThread
    public List<NewUploadRecord> getRecordsByFolder(long folderId) {
        checkMainThread();
        List<NewUploadRecord> subList = new ArrayList<>();
        for (NewUploadRecord record : records) {
            if (record.folder_id == folderId) {
                subList.add(record);
            }
        }
        return subList;
    }

    @MainThread
    public boolean isEmpty() {
        checkMainThread();
        return records.isEmpty();
    }

    @MainThread
    public int getWaitingCount() {
        checkMainThread();
        int count = 0;
        for (NewUploadRecord record : records) {
            if (UploadState.isWaiting(record.getState())) {
                count++;
            }
        }
        return count;
    }

    @MainThread
    public int getActiveCount() {
        checkMainThread();
        int count = 0;
        for (NewUploadRecord record : records) {
            // Waiting-for-network records count as active, not as waiting.
            if (UploadState.isExecuting(record.getState()) || UploadState.isWaitingForNet(record.getState())) {
                count++;
            }
        }
        return count;
    }

    @MainThread
    public int getFailedCount() {
        checkMainThread();
        int count = 0;
        for (NewUploadRecord record : records) {
            if (UploadState.failed.equals(record.getState())) {
                count++;
            }
        }
        return count;
    }

    @MainThread
    public boolean isRecordActive(NewUploadRecord record) {
        checkMainThread();
        return hasActiveUpload(record.fileSavePath, record.folder_id);
    }

    @MainThread
    public boolean hasActiveUpload(String path, long folderId) {
        checkMainThread();
        for (NewUploadRecord oldRecord : records) {
            // Only executing or ready states count as active here, unlike getActiveCount, which
            // counts wait_for_net instead of ready.
            if (buildKey(oldRecord).equals(buildKey(path, folderId)) && (UploadState.isExecuting(oldRecord.getState()) || UploadState.isReady(oldRecord.getState()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the list for the unfinished record with the smallest inqueueTime and starts it only if
     * it is in wait. For example, with record A at time 100 executing and record B at time 200
     * waiting, A is picked and nothing starts. When A completes and is removed, B is picked and
     * started. The list order is not used here.
     */
    final void scheduleNext() {
        if (!records.isEmpty()) {
            NewUploadRecord nextRecord = null;
            for (NewUploadRecord record : records) {
                if (!UploadState.isFinished(record.getState())) {
                    if (nextRecord == null) {
                        nextRecord = record;
                    } else if (record.inqueueTime < nextRecord.inqueueTime) {
                        nextRecord = record;
                    }
                }
            }
            // Relies on every record in wait having a handler, which enqueue puts in place before
            // it calls scheduleNext.
            if (nextRecord != null && nextRecord.getState().equals(UploadState.wait)) {
                getHandlers().get(buildKey(nextRecord)).start();
            }
        }
    }

    final String buildKey(NewUploadRecord record) {
        return buildKey(record.fileSavePath, record.folder_id);
    }

    /**
     * For example, path /sdcard/a.jpg in folder 42 gives "/sdcard/a.jpg#42". The same file in
     * another folder is a separate entry.
     */
    private String buildKey(String filePath, long folderId) {
        return filePath + "#" + folderId;
    }

    /**
     * The query runs on an io thread and the results arrive on the main thread, so the records
     * list is only changed on the main thread.
     */
    private void recoverRecords() {
        Observable.create(new ObservableOnSubscribe<List<NewUploadRecord>>() {
            @Override
            public void subscribe(ObservableEmitter<List<NewUploadRecord>> e) throws Exception {
                try {
                    // A query failure goes to onError, which logs it; the queue then stays as it
                    // is.
                    List<NewUploadRecord> results = CoreData.getInstance().getDao(NewUploadRecord.class).queryAll();
                    e.onNext(results);
                } catch (Exception e1) {
                    e.onError(e1);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The raw cast matches the List emitted by subscribe above.
                        onRecords((List<NewUploadRecord>) o);
                    }

                    public void onRecords(List<NewUploadRecord> items) {
                        if (items != null) {
                            for (Iterator<NewUploadRecord> iterator = items.iterator(); iterator.hasNext(); ) {
                                NewUploadRecord record = iterator.next();
                                // Succeeded records are dropped. Any other record not reported
                                // finished becomes wait_for_net so that the resume step below
                                // picks it up.
                                if (UploadState.isSucceed(record.getState())) {
                                    iterator.remove();
                                } else if (!UploadState.isFinished(record.getState())) {
                                    // mark all not finished record wait for net
                                    record.setState(UploadState.wait_for_net);
                                }
                            }
                            // Records already queued before loading finished keep their place;
                            // saved records with the same key are skipped.
                            for (NewUploadRecord item : items) {
                                boolean present = false;
                                for (NewUploadRecord existing : records) {
                                    if (buildKey(existing).equals(buildKey(item))) {
                                        present = true;
                                        break;
                                    }
                                }
                                if (!present) {
                                    records.add(item);
                                }
                            }
                            // Sorts by inqueueTime, newest first. This sets the order getRecords
                            // returns; scheduleNext still starts the oldest.
                            Collections.sort(records, new Comparator<NewUploadRecord>() {
                                @Override
                                public int compare(NewUploadRecord o1, NewUploadRecord o2) {
                                    return Long.compare(o2.inqueueTime, o1.inqueueTime);
                                }
                            });
                        }
                        // Same network rule as networkListener. Without it, restored records would
                        // wait for the next connectivity change.
                        if (NetworkMonitor.INSTANCE.isConnected() && (!SettingProvider.isWifiDownloadOnly() || (SettingProvider.isWifiDownloadOnly() && NetworkMonitor.INSTANCE.isWifi()))) {
                            for (NewUploadRecord record : records) {
                                if (UploadState.isWaitingForNet(record.getState())) {
                                    upload(record);
                                }
                            }
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        Witness.logError(ThrowableModel.create(TAG, new WrappedUploadException("recover upload records form db failed!", e)));
                        Witness.logException(new WrappedUploadException("recover upload records form db failed!", e));
                    }
                });
    }

    private void checkMainThread() {
        // Calls from other threads are only logged and still run, so callers must keep to the main
        // thread themselves.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Witness.logError(ThrowableModel.create(TAG, new Throwable("all methods of UploadHelper should be called in main thread!!")));
        }
    }
}
