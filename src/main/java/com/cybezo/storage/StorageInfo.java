package com.cybezo.storage;

/**
 * Describes one named storage for StorageProvider: its name, the group that StorageProvider.clearGroup clears
 * together, and whether it is a sync storage (kept in the shared CoreData table, so every process of the app
 * reads the same values) or a local one (SharedPreferences).
 */
public class StorageInfo {
    final String name;
    final String group;
    final boolean sync;

    /**
     * A local storage.
     */
    public StorageInfo(String name, String group) {
        this(name, group, false);
    }

    public StorageInfo(String name, String group, boolean sync) {
        this.name = name;
        this.group = group;
        this.sync = sync;
    }
}
