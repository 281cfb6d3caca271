/*
 * Runs a single app-wide queue that downloads files for offline use. The queue keeps the records
 * in memory, keeps one handler per record keyed by getRecordKey, and saves each state change to
 * the CoreData store. enqueueFull picks a handler based on how far a record got, then calls
 * startNextWaiting, which starts the oldest unfinished record only when it is in the wait state.
 * Handlers report back through internalListener, which saves the record, notifies the registered
 * listeners and starts the next record. The network listener and recoverRecords park records as
 * wait_for_net and put them back in the queue once the network is allowed. Public methods expect
 * the main thread.
 */
package com.cybezo.io.offline;

import android.os.Looper;
import android.support.annotation.MainThread;

import com.zenverel.core.CoreData;
import com.cybezo.ext.log.Witness;
import com.cybezo.ext.log.model.ThrowableModel;
import com.cybezo.io.offline.exception.WrappedOfflineException;
import com.cybezo.io.offline.handler.FromEncryptHandler;
import com.cybezo.io.offline.handler.FromOfflineHandler;
import com.cybezo.io.offline.handler.FromPreviewHandler;
import com.cybezo.io.offline.handler.OfflineHandler;
import com.cybezo.io.offline.handler.OfflineInternalListener;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.model.transfer.NewOfflineRecord;
import com.cybezo.model.transfer.OfflineState;
import com.cybezo.net.NetworkException;
import com.cybezo.net.monitor.NetType;
import com.cybezo.net.monitor.NetworkChangeListener;
import com.cybezo.net.monitor.NetworkMonitor;
import com.bravilia.transfermanager.download.DownloadManager;
import com.bravilia.transfermanager.download.cache.NoCacheHandler;
import com.bravilia.transfermanager.download.stream.DefaultDownloadStream;
import com.bravilia.transfermanager.download.stream.IDownloadStream;
import com.bravilia.transfermanager.download.task.IDownloadTask;
import com.bravilia.transfermanager.monitor.MonitorListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.cybezo.ext.SimpleObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class OfflineHelper {
    /**
     * Creating the instance registers the network listener and starts loading saved records, so
     * both happen when the class is first used.
     */
    public static final OfflineHelper INSTANCE = new OfflineHelper();
    private static final String TAG = "OfflineHelper";
    /**
     * Listeners are keyed by a caller-chosen string. Adding an existing key replaces the old
     * listener, so each key gets one callback per event.
     */
    final Map<String, OfflineListener> listeners = new HashMap<>();
    Map<String, OfflineQueueListener> queueListeners = new HashMap<>();
    /**
     * Reacts to connectivity changes. It resumes records waiting for the network, or parks records
     * that are running or queued.
     */
    private final NetworkChangeListener networkListener = new NetworkChangeListener() {

        @Override
        public void onNetworkChanged(boolean isNetworkAvailable, @NotNull NetType netType) {
            // The network counts as usable when it is connected and either the Wi-Fi-only setting
            // is off or the device is on Wi-Fi. With Wi-Fi-only on and a mobile connection, the
            // else branch pauses work.
            if (isNetworkAvailable && (!SettingProvider.isWifiDownloadOnly() || (SettingProvider.isWifiDownloadOnly() && NetworkMonitor.INSTANCE.isWifi()))) {
                for (NewOfflineRecord record : records) {
                    if (OfflineState.isWaitingForNet(record.getState())) {
                        enqueue(record.fileItem);
                    }
                }
            } else {
                for (NewOfflineRecord record : records) {
                    if (OfflineState.isExecuting(record.getState()) || OfflineState.isWaiting(record.getState()) || OfflineState.isReady(record.getState())) {
                        // Unlike pause(), this leaves the handler in the map. A later enqueue of
                        // the same item installs a new handler over it.
                        handlers.get(getRecordKey(record.fileItem)).pause();
                        record.setState(OfflineState.wait_for_net);
                        for (OfflineListener listener : listeners.values()) {
                            listener.onWaitForNet(record);
                        }
                    }
                }
            }

        }

    };
    /**
     * Handlers report progress through this callback. Each method saves the record, then notifies
     * OfflineListeners, and some also notify queue listeners or start the next record.
     */
    private final OfflineInternalListener internalListener = new OfflineInternalListener() {

        @Override
        public void onRecordUpdated(@NotNull NewOfflineRecord record) {
            // The first update for a new record adds it to memory. Later updates pass a record
            // that is already in the list, so it is not added twice.
            if (!records.contains(record))
                records.add(record);
            CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(record);
            for (OfflineListener listener : listeners.values()) {
                listener.onRecordUpdated(record);
            }
            for (OfflineQueueListener listener : queueListeners.values()) {
                listener.onQueueChanged(getWaitingCount(), getActiveCount());
            }
        }

        @Override
        public void onReadyForOffline(@NotNull NewOfflineRecord record) {
            CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(record);
            for (OfflineListener listener : listeners.values()) {
                listener.onReadyForOffline(record);
            }
        }

        @Override
        public void onPreviewGenerating(@NotNull NewOfflineRecord record, boolean immediately) {
            // Progress callbacks save the record only when immediately is true, while listeners
            // hear about every update. This keeps frequent progress events from writing to the
            // store each time.
            if (immediately) {
                CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(record);
            }
            for (OfflineListener listener : listeners.values()) {
                listener.onPreviewGenerating(record);
            }
        }

        @Override
        public void onDownloadProgress(@NotNull NewOfflineRecord record, boolean immediately) {
            if (immediately) {
                CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(record);
            }
            for (OfflineListener listener : listeners.values()) {
                listener.onDownloadProgress(record);
            }
        }

        @Override
        public void onEncryptProgress(@NotNull NewOfflineRecord record, boolean immediately) {
            if (immediately) {
                CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(record);
            }
            for (OfflineListener listener : listeners.values()) {
                listener.onEncryptProgress(record);
            }
        }

        @Override
        public void onSucceed(@NotNull NewOfflineRecord record) {
            // A finished record leaves memory and the handler map. It is still saved, and is also
            // stored as a NewOfflineItem before the queue moves on.
            records.remove(record);
            handlers.remove(getRecordKey(record.fileItem));
            CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(record);
            NewOfflineItemService.instance().replace(NewOfflineItem.create(record));
            for (OfflineListener listener : listeners.values()) {
                listener.onSucceed(record);
            }
            for (OfflineQueueListener listener : queueListeners.values()) {
                listener.onQueueChanged(getWaitingCount(), getActiveCount());
            }
            startNextWaiting();
        }

        @Override
        public void onFailed(@NotNull NewOfflineRecord record, @NotNull Exception e) {
            // The failed record stays in records, so getFailedCount can count it. Only its handler
            // is dropped.
            handlers.remove(getRecordKey(record.fileItem));
            // a network error with code 498 puts the item back into the queue instead of failing it
            if (e instanceof NetworkException && ((NetworkException) e).getCode() == 498) {
                enqueue(record.fileItem);
            } else {
                CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(record);
                for (OfflineListener listener : listeners.values()) {
                    listener.onFailed(record, e);
                }
                for (OfflineQueueListener listener : queueListeners.values()) {
                    listener.onQueueChanged(getWaitingCount(), getActiveCount());
                }
                startNextWaiting();
            }
        }

        @Override
        public void onWaitForNet(@NotNull NewOfflineRecord record) {
            CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(record);
            for (OfflineListener listener : listeners.values()) {
                listener.onWaitForNet(record);
            }
        }

    };

    /**
     * One handler per record key. An entry is created in enqueueFull and removed on success,
     * failure, pause or cancel.
     */
    final Map<String, OfflineHandler> handlers = new HashMap<>();

    /**
     * Holds both queued and finished records. getRecords returns a copy so callers cannot change
     * this list.
     */
    final List<NewOfflineRecord> records = new ArrayList<>();


    /**
     * The executor has one thread, so at most one download task runs at a time. Downloads use no
     * cache, and transfer failures are logged under this class's tag.
     */
    private final DownloadManager downloadManager = new DownloadManager.Builder().connectionFactory(new CybezoOfflineConnection.Factory())
            .streamFactory(new IDownloadStream.Factory() {
                @NotNull
                @Override
                public IDownloadStream createStream(@NotNull IDownloadTask task) {
                    return new DefaultDownloadStream(task);
                }
            })
            .debug(true)
            .executor(new ThreadPoolExecutor(1, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new PriorityBlockingQueue<Runnable>()))
            .cacheHandler(new NoCacheHandler())
            .monitorListener(new MonitorListener() {
                @Override
                public void onFailure(@NotNull Exception e, @NotNull String s) {
                    Witness.logError(ThrowableModel.create(TAG, new WrappedOfflineException(s, e)));
                    Witness.logException(new WrappedOfflineException(s, e));
                }
            })
            .build();

    private OfflineHelper() {
        NetworkMonitor.INSTANCE.addListener(OfflineHelper.class.getSimpleName(), networkListener);
        recoverRecords();
    }

    /**
     * Lets callers run the same main-thread check that guards the other public methods.
     */
    @MainThread
    public void checkMainThread() {
        assertMainThread();
    }

    @MainThread
    public void addListener(String key, OfflineListener listener) {
        assertMainThread();
        listeners.put(key, listener);
    }

    @MainThread
    public void removeListener(String key) {
        assertMainThread();
        listeners.remove(key);
    }

    @MainThread
    public void addQueueListener(String key, OfflineQueueListener queueListener) {
        assertMainThread();
        queueListeners.put(key, queueListener);
    }

    @MainThread
    public void removeQueueListener(String key) {
        assertMainThread();
        queueListeners.remove(key);
    }

    /**
     * Passes an empty key and a null listener, so no listener is registered.
     */
    @MainThread
    public void enqueue(FileItem item) {
        enqueueWithListener(item, "", null);
    }

    @MainThread
    public void enqueueWithUpdate(FileItem item, boolean isUpdate) {
        enqueueFull(item, "", null, isUpdate);
    }

    @MainThread
    public void enqueueWithListener(FileItem item, String listenerKey, OfflineListener listener) {
        enqueueFull(item, listenerKey, listener, false);
    }

    /**
     * Reuses an existing record for the same key when there is one, so progress already saved for
     * a partly done item is kept.
     */
    @MainThread
    public void enqueueFull(FileItem item, String listenerKey, OfflineListener listener, boolean isUpdate) {
        assertMainThread();
        if (listener != null)
            addListener(listenerKey, listener);
        // The listener is registered before this early return. Enqueuing an item that is already
        // running or waiting still attaches the caller's listener but changes nothing else.
        if (isQueued(item)) return;
        NewOfflineRecord target = null;
        for (NewOfflineRecord record : records) {
            if (getRecordKey(record.fileItem).equals(getRecordKey(item))) {
                target = record;
                break;
            }
        }
        OfflineHandler handler;
        if (target != null) {
            // For a record that has not failed and has a known size: if total is 100 and current
            // is 40, the download resumes; if current is 100, only encryption runs. A failed
            // record, or one with total 0, starts again from the preview step.
            if (!OfflineState.isFailed(target.getState()) && target.total > 0) {
                if (target.current < target.total)
                    handler = new FromOfflineHandler(downloadManager, target, internalListener);
                else
                    handler = new FromEncryptHandler(target, internalListener);
            } else {
                handler = new FromPreviewHandler(downloadManager, target, internalListener);
            }
            // Resetting inqueueTime moves the record behind any records already waiting, because
            // startNextWaiting picks the smallest time.
            target.inqueueTime = System.currentTimeMillis();
            target.setState(OfflineState.wait);
            internalListener.onRecordUpdated(target);
        } else {
            target = new NewOfflineRecord();
            target.fileItem = item;
            target.inqueueTime = System.currentTimeMillis();
            target.kind = OfflineUtils.getPreviewCategory(item);
            target.setUpdate(isUpdate);
            target.setState(OfflineState.wait);
            internalListener.onRecordUpdated(target);
            handler = new FromPreviewHandler(downloadManager, target, internalListener);
        }
        // Replaces any handler left under this key, for example one paused by the network
        // listener.
        handlers.put(getRecordKey(item), handler);
        startNextWaiting();
    }

    /**
     * Picks the unfinished record with the earliest inqueueTime, whatever its state, and starts it
     * only if that state is wait. Example: if A is executing with time 10 and B is waiting with
     * time 20, A is chosen and nothing starts, so records run one after another. On equal times,
     * the record earlier in the list wins.
     */
    final void startNextWaiting() {
        if (!records.isEmpty()) {
            NewOfflineRecord waiting = null;
            for (NewOfflineRecord record : records) {
                if (OfflineState.isFinished(record.getState()))
                    continue;
                if (waiting == null || record.inqueueTime < waiting.inqueueTime)
                    waiting = record;
            }
            if (waiting != null && waiting.getState().equals(OfflineState.wait)) {
                handlers.get(getRecordKey(waiting.fileItem)).start();
            }
        }
    }

    /**
     * Removes the handler, so a paused record is not touched by startNextWaiting. It needs enqueue
     * to run again.
     */
    @MainThread
    public void pause(FileItem item) {
        assertMainThread();
        OfflineHandler handler = handlers.remove(getRecordKey(item));
        if (handler != null)
            handler.pause();
        for (NewOfflineRecord record : records) {
            if (!getRecordKey(record.fileItem).equals(getRecordKey(item)))
                continue;
            record.setState(OfflineState.paused);
            CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(record);
            for (OfflineListener listener : listeners.values()) {
                listener.onPaused(record);
            }
            for (OfflineQueueListener listener : queueListeners.values()) {
                listener.onQueueChanged(getWaitingCount(), getActiveCount());
            }
            // Only the first matching record is paused. Keys are unique because enqueueFull reuses
            // existing records.
            break;
        }
        startNextWaiting();
    }

    /**
     * Unlike pause, cancel drops the record from memory and deletes its stored row by index.
     */
    @MainThread
    public void cancel(FileItem item) {
        assertMainThread();
        OfflineHandler handler = handlers.remove(getRecordKey(item));
        if (handler != null)
            handler.cancel();
        Iterator<NewOfflineRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            NewOfflineRecord record = iterator.next();
            if (!getRecordKey(record.fileItem).equals(getRecordKey(item)))
                continue;
            record.setState(OfflineState.canceled);
            iterator.remove();
            CoreData.getInstance().getDao(NewOfflineRecord.class).deleteByKeyAsync(record.getIndex());
            for (OfflineListener listener : listeners.values()) {
                listener.onCanceled(record);
            }
            for (OfflineQueueListener listener : queueListeners.values()) {
                listener.onQueueChanged(getWaitingCount(), getActiveCount());
            }
            break;
        }
        startNextWaiting();
    }

    /**
     * Clears everything at once. It sends no listener callbacks, does not update queue listeners
     * and does not call startNextWaiting.
     */
    @MainThread
    public void cancelAll() {
        assertMainThread();
        Iterator<NewOfflineRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            NewOfflineRecord record = iterator.next();
            OfflineHandler handler = handlers.remove(getRecordKey(record.fileItem));
            if (handler != null)
                handler.cancel();
            record.setState(OfflineState.canceled);
            iterator.remove();
        }
        CoreData.getInstance().getDao(NewOfflineRecord.class).deleteAllAsync();
    }

    /**
     * Running, waiting and ready records count as queued. Paused, failed, canceled and
     * wait_for_net records do not, so they can be enqueued again.
     */
    @MainThread
    public boolean isQueued(FileItem item) {
        assertMainThread();
        for (NewOfflineRecord record : records) {
            if (getRecordKey(record.fileItem).equals(getRecordKey(item))
                    && (OfflineState.isExecuting(record.getState()) || OfflineState.isWaiting(record.getState()) || OfflineState.isReady(record.getState())))
                return true;
        }
        return false;
    }

    @MainThread
    public boolean isWaitingForNet(FileItem item) {
        assertMainThread();
        for (NewOfflineRecord record : records) {
            if (getRecordKey(record.fileItem).equals(getRecordKey(item))
                    && OfflineState.isWaitingForNet(record.getState()))
                return true;
        }
        return false;
    }

    @MainThread
    public List<NewOfflineRecord> getRecords() {
        assertMainThread();
        return new ArrayList<>(records);
    }

    @MainThread
    public boolean isEmpty() {
        assertMainThread();
        return records.isEmpty();
    }

    @MainThread
    public int getWaitingCount() {
        assertMainThread();
        int count = 0;
        for (NewOfflineRecord record : records) {
            if (OfflineState.isWaiting(record.getState()))
                ++count;
        }
        return count;
    }

    /**
     * Records waiting for the network count as active here, not as waiting. A waiting record is
     * never counted by both methods.
     */
    @MainThread
    public int getActiveCount() {
        assertMainThread();
        int count = 0;
        for (NewOfflineRecord record : records) {
            if (OfflineState.isExecuting(record.getState()) || OfflineState.isReady(record.getState()) || OfflineState.isWaitingForNet(record.getState()))
                ++count;
        }
        return count;
    }

    @MainThread
    public int getFailedCount() {
        assertMainThread();
        int count = 0;
        for (NewOfflineRecord record : records) {
            if (OfflineState.isFailed(record.getState()))
                ++count;
        }
        return count;
    }

    /**
     * Joins the version key and id with no separator, so "abc" and "12" give "abc12". A new file
     * version produces a different key.
     */
    final String getRecordKey(FileItem fileItem) {
        return fileItem.getFile_version_key() + fileItem.getId();
    }

    /**
     * Loads saved records on an IO thread and handles them on the main thread, so changes to
     * records stay on the main thread.
     */
    private void recoverRecords() {
        Observable.create(new ObservableOnSubscribe<List<NewOfflineRecord>>() {
            @Override
            public void subscribe(ObservableEmitter<List<NewOfflineRecord>> e) throws Exception {
                try {
                    e.onNext(CoreData.getInstance().getDao(NewOfflineRecord.class).queryAll());
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        onRecordsLoaded((List<NewOfflineRecord>) o);
                    }

                    public void onRecordsLoaded(List<NewOfflineRecord> oldRecords) {
                        if (oldRecords != null) {
                            Iterator<NewOfflineRecord> iterator = oldRecords.iterator();
                            while (iterator.hasNext()) {
                                NewOfflineRecord record = iterator.next();
                                boolean inMemory = false;
                                // Records enqueued before the load finishes are already in memory,
                                // and they take precedence over their stored copies.
                                for (NewOfflineRecord current : records) {
                                    if (getRecordKey(current.fileItem).equals(getRecordKey(record.fileItem)))
                                        inMemory = true;
                                }
                                // Succeeded records, and records already in memory since start-up,
                                // are not restored. Unfinished ones are parked
                                // as wait_for_net with encrypted reset to 0, so encryption starts
                                // over. Other finished records are kept as they are.
                                if (inMemory || OfflineState.isSucceed(record.getState()))
                                    iterator.remove();
                                else if (!OfflineState.isFinished(record.getState())) {
                                    record.setState(OfflineState.wait_for_net);
                                    record.encrypted = 0;
                                }
                            }
                            records.addAll(oldRecords);
                            // Sorts newest first. startNextWaiting picks by time, not position, so
                            // this order only affects what getRecords returns.
                            Collections.sort(records, new Comparator<NewOfflineRecord>() {
                                @Override
                                public int compare(NewOfflineRecord o1, NewOfflineRecord o2) {
                                    if (o1.inqueueTime > o2.inqueueTime)
                                        return -1;
                                    else if (o1.inqueueTime < o2.inqueueTime)
                                        return 1;
                                    return 0;
                                }
                            });
                        }
                        // Uses the same network rule as the network listener to resume recovered
                        // wait_for_net records right away.
                        if (NetworkMonitor.INSTANCE.isConnected() && (!SettingProvider.isWifiDownloadOnly() || (SettingProvider.isWifiDownloadOnly() && NetworkMonitor.INSTANCE.isWifi()))) {
                            for (NewOfflineRecord record : records) {
                                if (OfflineState.isWaitingForNet(record.getState())) {
                                    enqueue(record.fileItem);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Witness.logError(ThrowableModel.create(TAG, new WrappedOfflineException("recover offline records form db failed!", e)));
                        Witness.logException(new WrappedOfflineException("recover offline records form db failed!", e));
                    }
                });
    }

    /**
     * Only logs when called off the main thread. It does not throw, so the calling method still
     * runs.
     */
    private void assertMainThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Witness.logError(ThrowableModel.create(TAG, new Throwable("all methods of OfflineHelper should be called in main thread!!")));
        }
    }

}
