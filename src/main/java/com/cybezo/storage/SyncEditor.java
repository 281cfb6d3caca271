/*
 * A SharedPreferences.Editor that buffers writes for a SyncStorage and stores them on commit as
 * SyncEntity rows in the shared CoreData database. Each put records one entity. Its id comes from
 * the storage's getStorageKey, and its value is the text form of the input, tagged with its type.
 * remove records the storage key, and clear sets a flag. commit locks the storage's data file,
 * then applies the clear, the removals and the puts in that order, emptying each buffer as it
 * goes. apply simply calls commit, so it is synchronous too.
 */
package com.cybezo.storage;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.cybezo.storage.tools.ProcessLock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SyncEditor implements SharedPreferences.Editor {

    /**
     * Buffered puts in call order; the list is emptied only after replace has run.
     */
    private final List<SyncEntity> entities = new ArrayList<>();
    private final List<String> deletedKeys = new ArrayList<>();
    private boolean clearPending = false;
    private SyncStorage storage;
    private final SetStringConverter setConverter = new SetStringConverter();

    public SyncEditor(SyncStorage storage) {
        this.storage = storage;
    }

    private String getStorageName() {
        return storage.getName();
    }

    private String getStorageKey(String key) {
        return storage.getStorageKey(key);
    }

    private File getDataFile() {
        return storage.dataFile;
    }

    @Override
    public SyncEditor putString(String key, @Nullable String value) {
        entities.add(new SyncEntity(getStorageName(), getStorageKey(key),
                key, value, SyncEntity.ValueType._string));
        return this;
    }

    @Override
    public SyncEditor putStringSet(String key, @Nullable Set<String> values) {
        entities.add(new SyncEntity(getStorageName(), getStorageKey(key), key,
                setConverter.encodeSet(values), SyncEntity.ValueType._string));
        return this;
    }

    @Override
    public SyncEditor putInt(String key, int value) {
        entities.add(new SyncEntity(getStorageName(), getStorageKey(key), key,
                String.valueOf(value), SyncEntity.ValueType._int));
        return this;
    }

    @Override
    public SyncEditor putLong(String key, long value) {
        entities.add(new SyncEntity(getStorageName(), getStorageKey(key), key,
                String.valueOf(value), SyncEntity.ValueType._long));
        return this;
    }

    @Override
    public SyncEditor putFloat(String key, float value) {
        // String.valueOf gives the shortest text that reads back as the same float, for example
        // 1.5f becomes "1.5".
        entities.add(new SyncEntity(getStorageName(), getStorageKey(key), key,
                String.valueOf(value), SyncEntity.ValueType._float));
        return this;
    }

    @Override
    public SyncEditor putBoolean(String key, boolean value) {
        entities.add(new SyncEntity(getStorageName(), getStorageKey(key), key,
                String.valueOf(value), SyncEntity.ValueType._boolean));
        return this;
    }

    @Override
    public SyncEditor remove(String key) {
        // Only the storage key is kept, because rows are deleted by primary key.
        deletedKeys.add(getStorageKey(key));
        return this;
    }

    @Override
    public SyncEditor clear() {
        clearPending = true;
        return this;
    }

    @Override
    public boolean commit() {
        ProcessLock lock = null;
        try {
            lock = ProcessLock.acquire(getDataFile());
            CoreDao<SyncEntity> dao = CoreData.getInstance(StorageProvider.SYNC_TAG_NAME).getDao(SyncEntity.class);
            // A pending clear deletes only this storage's rows, before the buffered removals and
            // puts are written.
            if (clearPending) {
                // Because removals follow the clear and puts come last, a key that is both removed
                // and put in one editor ends up holding the put value, and puts made after clear
                // survive it.
                dao.delete().where("storage").equalTo(getStorageName()).execute();
                clearPending = false;
            }
            if (!deletedKeys.isEmpty()) {
                dao.deleteByKeys(deletedKeys.toArray(new String[deletedKeys.size()]));
                deletedKeys.clear();
            }
            if (!entities.isEmpty()) {
                dao.replace(entities);
                entities.clear();
            }
            return true;
        } catch (IOException e) {
            // When locking fails with an IOException, nothing has been cleared, so the buffers
            // stay intact for a later commit and false is returned.
            e.printStackTrace();
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public void apply() {
        // This blocks exactly like commit and discards its result.
        commit();
    }
}
