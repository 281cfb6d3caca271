/*
 * A process-wide registry that builds the named storages at startup and hands them out by name.
 * While holding a ProcessLock, init creates a SyncStorage or an SpStorage for each configured
 * entry according to its sync flag and initializes each one. It then initializes the CoreData
 * database that sync storages write to. get and clearGroup read the static map, so they see
 * storages only after init, and get returns null for an unknown name. Config collects the storage
 * definitions in the order they are added.
 */
package com.cybezo.storage;

import android.app.Application;
import android.support.annotation.NonNull;

import com.zenverel.core.CoreData;
import com.cybezo.storage.processor.IJsonProcessor;
import com.cybezo.storage.tools.ProcessLock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StorageProvider {
    static final String SYNC_TAG_NAME = "storage_sync_data_tag";
    static final String SYNC_DB_NAME = "storage_sync_data_db";

    private static final String CONFIG_NAME = "storage_config";
    private static final String VERSION_KEY = "version";
    private static final String GROUP_CONFIG_NAME = "group_storage_config";

    public static final int MODE_SYNC = 1;
    public static final int MODE_LOCAL = 2;

    /**
     * Keyed by storage name. An entry with a repeated name replaces the earlier one, and calling
     * init again adds to or replaces entries without emptying the map.
     */
    private final static Map<String, Storage> storages = new ConcurrentHashMap<>();

    public static void init(Application application, int mode,
                            @NonNull Config config, @NonNull IJsonProcessor processor) {
        // The config storage is kept out of the map, so get and clearGroup never reach it.
        Storage configStorage = new SyncStorage(new StorageInfo(CONFIG_NAME, GROUP_CONFIG_NAME), processor);
        ProcessLock lock = null;
        try {
            lock = ProcessLock.acquire(application);
            for (StorageInfo info : config.storageInfos) {
                if (info.sync) {
                    storages.put(info.name, new SyncStorage(info, processor));
                } else {
                    storages.put(info.name, new SpStorage(info, processor));
                }
            }
            for (Map.Entry<String, Storage> entry : storages.entrySet()) {
                entry.getValue().initialize(application);
            }
            configStorage.initialize(application);
            // The mode is passed as the database version, so MODE_SYNC gives version 1 and
            // MODE_LOCAL gives version 2.
            CoreData.init(application, CoreData.Builder.create()
                    .database(SYNC_DB_NAME)
                    .name(SYNC_TAG_NAME)
                    .entities(new Class[]{SyncEntity.class}).version(mode));
            if (configStorage.contains(VERSION_KEY)) {
                configStorage.getInt(VERSION_KEY);
            }
        } catch (IOException e) {
            // An IOException becomes an unchecked IllegalStateException, and the finally block
            // still releases the lock if it was acquired.
            throw new IllegalStateException("Failed to initialize storages", e);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Storage get(String name) {
        return storages.get(name);
    }

    public static void clearGroup(String groupName) {
        for (Map.Entry<String, Storage> entry : storages.entrySet()) {
            Storage storage = entry.getValue();
            // groupName must not be null; a storage whose group is null never matches.
            if (groupName.equals(storage.getGroupName())) {
                storage.clear();
            }
        }
    }

    public static final class Config {
        private final List<StorageInfo> storageInfos = new ArrayList<>();

        public Config() {
        }

        public Config addStorage(String name, String group) {
            storageInfos.add(new StorageInfo(name, group));
            return this;
        }

        public Config addStorage(String name, String group, boolean sync) {
            storageInfos.add(new StorageInfo(name, group, sync));
            return this;
        }
    }
}
