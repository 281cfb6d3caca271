/*
 * Keeps one shared download manager that fetches files into the app's download folder, and tracks
 * finished exports as Record rows in a password-protected local database. download stores a
 * CallBack under the URL key, starts the transfer on an IO thread and sends progress, finish and
 * error states to whatever callback is stored for that key at that moment. cancelDownload stops
 * the task through the same hashed key and notifies that callback. initDatabase must run before
 * cleanup or any record method, because they all open the database by DB_NAME. cleanup moves
 * records from the older properties file into the database and drops rows whose saved file is
 * gone.
 */
package com.cybezo.file.preview.exportfile;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.zenverel.core.io.ObjectInputStreamWrap;
import com.cybezo.ext.utils.CalUtils;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.io.offline.CybezoOfflineConnection;
import com.cybezo.io.offline.rx.RxOffline;
import com.cybezo.io.offline.rx.TaskState;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.security.Cat;
import com.garvonix.aop.annotation.Safe;
import com.bravilia.transfermanager.download.DownloadConfig;
import com.bravilia.transfermanager.download.DownloadManager;
import com.bravilia.transfermanager.download.cache.NoCacheHandler;
import com.bravilia.transfermanager.download.stream.DefaultDownloadStream;
import com.bravilia.transfermanager.download.stream.IDownloadStream;
import com.bravilia.transfermanager.download.task.IDownloadTask;
import com.bravilia.transfermanager.id.UrlIdGenerator;

import org.jetbrains.annotations.NotNull;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class FileDownloadManager {
    /**
     * Only cleanup and loadLegacyRecords use this path: the first deletes the file and the second
     * reads it.
     */
    @Deprecated
    private static final String RECORD_FILE_NAME = ".RECORD_DOWNLOAD_DONT_DELETE_MODIFY.conf";

    private static final FileDownloadManager instance = new FileDownloadManager();

    private FileDownloadManager() {}

    public static FileDownloadManager getInstance() {
        return instance;
    }

    /**
     * Created once with the singleton; the single-thread executor means every task shares one
     * worker thread.
     */
    private DownloadManager downloadManager = new DownloadManager.Builder()
            .connectionFactory(new CybezoOfflineConnection.Factory())
            .streamFactory(new IDownloadStream.Factory() {
                @NotNull
                @Override
                public IDownloadStream createStream(@NotNull IDownloadTask task) {
                    return new DefaultDownloadStream(task);
                }
            })
            .cacheHandler(new NoCacheHandler())
            .executor(Executors.newSingleThreadExecutor())
            .build();

    /**
     * Keyed by the plain URL (the given url, or the one built from the item id), not by its hash;
     * download puts or replaces entries, and finish or error removes them.
     */
    ConcurrentHashMap<String, CallBack> callBacks = new ConcurrentHashMap<>();

    /**
     * The database file sits in the same download folder as the exported files, so it is in the
     * directory cleanup scans.
     */
    public void initDatabase(Application application) {
        CoreData.init(application, CoreData.Builder.create()
                .database(getSavePath(".RECORD_DOWNLOAD_EXPORT_DB_EN"))
                .name(DB_NAME)
                .entities(new Class[]{Record.class})
                .password(Cat.transform(application, application.getString(R.string.string_for_file_download))).version(2));
    }

    @Safe
    public void cleanup() {
        // Throws unless initDatabase has already created the database under DB_NAME.
        CoreDao coreDao = CoreData.getInstance(DB_NAME).getDao(Record.class);
        List<Record> legacyData = loadLegacyRecords();
        // Migration runs before the old file is deleted, so legacy rows are not lost; replace
        // overwrites any row that has the same key.
        if (!CollectionUtils.isCollectionEmpty(legacyData)) {
            // migrate legacy records into the database
            coreDao.replace(legacyData);
        }
        // After this, later calls find no legacy file, and loadLegacyRecords returns an empty
        // list.
        SystemHelper.deleteFile(getSavePath(RECORD_FILE_NAME));
        List<Record> records = coreDao.queryAll();
        ArrayList<String> keys = new ArrayList<>();
        // Example: a row whose save_name is "a.pdf" has its key collected if that file was removed
        // from the download folder.
        for (Record r : records) {
            if (!SystemHelper.isRegularFile(getSavePath(r.save_name))) {
                keys.add(r.getUniqueKey());
            }
        }
        if (!keys.isEmpty()) {
            String[] keysArray = new String[keys.size()];
            coreDao.deleteByKeys(keys.toArray(keysArray));
        }
    }

    // reads records from the old properties file, each value holding a serialized Record
    @Deprecated
    private List<Record> loadLegacyRecords() {
        ArrayList<Record> records = new ArrayList<>();
        String oldPath = getSavePath(RECORD_FILE_NAME);
        if (!SystemHelper.isRegularFile(oldPath)) {
            return records;
        }
        try {
            Properties record = new Properties();
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(oldPath));
            // The finally closes the file handle even if load throws.
            try {
                record.load(in);
            } finally {
                in.close();
            }
            // Each value is a hex string of a serialized Record; a bad entry is logged and
            // skipped, and the others still load.
            for (String key : record.stringPropertyNames()) {
                String eleJson = record.getProperty(key);
                if (eleJson != null) {
                    ObjectInputStream ois = null;
                    try {
                        ois = new ObjectInputStreamWrap(new ByteArrayInputStream(CalUtils.hexToBytes(eleJson)), Record.class);
                        Record ele = (Record) ois.readObject();
                        if (ele != null) {
                            records.add(ele);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (ois != null) {
                            try {
                                ois.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure returns whatever records were read before it.
            e.printStackTrace();
        }
        return records;
    }

    @Safe
    public Record getRecord(FileItem item, String url) {
        // The key is an MD5 of the version key plus the url, or of the version key alone when url
        // is empty.
        return CoreData.getInstance(DB_NAME).getDao(Record.class).queryByKey(Record.generateUniqueKey(item.getFile_version_key(), url));
    }

    @Safe
    public void deleteRecord(FileItem item, String url) {
        CoreData.getInstance(DB_NAME).getDao(Record.class).deleteByKey(Record.generateUniqueKey(item.getFile_version_key(), url));
    }

    @Safe
    public void saveRecord(Record record) {
        CoreData.getInstance(DB_NAME).getDao(Record.class).replace(record);
    }

    /**
     * True only when a record exists and its saved file is still a regular file on disk.
     */
    public boolean isDownloaded(FileItem item, String url) {
        Record record = getRecord(item, url);
        if (record == null) {
            return false;
        }
        return SystemHelper.isRegularFile(getSavePath(record.save_name));
    }

    public boolean isDownloading(FileItem item, String url) {
        // An empty url falls back to the URL built from the item id, the same key download uses,
        // so the hashes match.
        if (TextUtils.isEmpty(url)) {
            return downloadManager.isDownloading(UrlIdGenerator.Companion.hashUrl(buildFileUrl(item)));
        }
        return downloadManager.isDownloading(UrlIdGenerator.Companion.hashUrl(url));
    }

    public void cancelDownload(FileItem item, String url) {
        if (TextUtils.isEmpty(url)) {
            url = buildFileUrl(item);
        }
        // Cancels by the hashed URL, the same id that UrlIdGenerator gave the task in download.
        downloadManager.cancel(UrlIdGenerator.Companion.hashUrl(url));
        CallBack callBack = callBacks.get(url);
        if (callBack != null) {
            callBack.onCancel();
        }
    }

    private static String buildFileUrl(FileItem item) {
        // Example: with id "42" the result is the configured download URL followed by "/42".
        return ServiceConfig.getDownloadUrl() + "/" + item.id;
    }

    @SuppressLint("CheckResult")
    public void download(final FileItem item, String name, String url, CallBack callBack) {
        final String key;
        if (TextUtils.isEmpty(url)) {
            key = buildFileUrl(item);
        } else {
            key = url;
        }
        // If a task is running, it keeps running and only its callback is swapped, so the earlier
        // caller gets no further events.
        if (downloadManager.isDownloading(UrlIdGenerator.Companion.hashUrl(key))) {
            // already in downloading
            callBacks.replace(key, callBack);
            return;
        }
        callBacks.put(key, callBack);
        // A new RxOffline is made for each call, but it wraps the shared downloadManager, so every
        // task still goes through one queue.
        RxOffline offline = new RxOffline(downloadManager);
        // name is the file name the content is saved under inside the download folder.
        offline.offline(key,
                CybezoFileCache.getCybezoDownloadPath(),
                name,
                new DownloadConfig.Builder()
                        .withIdGenerator(new UrlIdGenerator(key))
                        .build()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object next) {
                // Because of subscribeOn(Schedulers.io()), these events and the CallBack methods
                // run on an IO thread, not the caller's thread.
                handleState((TaskState) next);
            }

            public void handleState(TaskState state) {
                // Any state other than 2 or 3 is ignored.
                switch (state.getState()) {
                    case 2:
                        // progress
                        CallBack callBack = callBacks.get(key);
                        if (callBack != null) {
                            callBack.onProgress(state.getTotalSize(), state.getCurrentSize());
                        }
                        break;
                    case 3:
                        // finished
                        callBack = callBacks.remove(key);
                        if (callBack != null) {
                            callBack.onSuccess(key);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Removing the entry stops any later event for this key from reaching the
                // callback.
                CallBack callBack = callBacks.remove(key);
                if (callBack != null) {
                    callBack.onError((Exception) throwable);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    public interface CallBack {
        void onSuccess(String filePath);

        void onProgress(long max, long progress);

        void onError(Exception e);

        void onCancel();
    }

    /**
     * Example: if "a.pdf" and "a(1).pdf" exist, the loop returns "a(2).pdf". A dot at index 0, as
     * in ".conf", is not treated as an extension.
     */
    public static String resolveFileName(String name, long fileSize) {
        String ext = "";
        int index;
        if ((index = name.lastIndexOf(".")) > 0) {
            ext = name.substring(index);
            name = name.substring(0, index);
        }
        int tmp = 1;
        String result = name + ext;
        while (SystemHelper.isRegularFile(getSavePath(result))) {
            result = name + "(" + tmp++ + ")" + ext;
        }
        return result;
    }

    public static String getSavePath(String filename) {
        // Joins the folder and the name with one separator, without checking the name for
        // separators of its own.
        return CybezoFileCache.getCybezoDownloadPath() + File.separator + filename;
    }

    private static final String DB_NAME = "download_export";
}
