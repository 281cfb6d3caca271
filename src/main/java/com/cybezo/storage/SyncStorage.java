package com.cybezo.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.cybezo.storage.processor.IJsonProcessor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A storage kept as SyncEntity rows in the CoreData table that StorageProvider opens under SYNC_TAG_NAME. Every
 * read goes to the table, so values written by another process of the app are seen at once; writes go through
 * SyncEditor, serialized across processes by a lock on dataFile. The table is only needed once values are read
 * or written, so the storage may be initialized before StorageProvider opens it.
 */
public class SyncStorage extends Storage {

    private static final String LOCK_DIR = "sync_storage";

    /**
     * The lock file that SyncEditor holds while it writes this storage's rows.
     */
    File dataFile;

    private final SharedPreferences preferences = new SyncPreferences();

    SyncStorage(@NonNull StorageInfo info, @NonNull IJsonProcessor processor) {
        super(info, processor);
    }

    @Override
    protected void initialize(Context context) {
        super.initialize(context);
        dataFile = new File(new File(context.getFilesDir(), LOCK_DIR), getName() + ".lock");
    }

    /**
     * The row id of a key: unique across all sync storages, since they share one table.
     */
    String getStorageKey(String key) {
        return getName() + ":" + key;
    }

    @NonNull
    @Override
    protected SharedPreferences getPreferences() {
        return preferences;
    }

    private CoreDao<SyncEntity> dao() {
        return CoreData.getInstance(StorageProvider.SYNC_TAG_NAME).getDao(SyncEntity.class);
    }

    /**
     * SharedPreferences over this storage's rows. A row whose value is null counts as absent. Reading a key with
     * a getter of another type throws ClassCastException, as SharedPreferences does; string sets are stored
     * as strings (see SyncEditor.putStringSet).
     */
    private final class SyncPreferences implements SharedPreferences {

        private SyncEntity find(String key) {
            SyncEntity entity = dao().queryByKey(getStorageKey(key));
            return entity == null || entity.value == null ? null : entity;
        }

        private SyncEntity find(String key, SyncEntity.ValueType expected) {
            SyncEntity entity = find(key);
            if (entity != null && entity.valueType != expected) {
                throw new ClassCastException(key + " holds " + entity.valueType + ", not " + expected);
            }
            return entity;
        }

        @Override
        public Map<String, ?> getAll() {
            Map<String, Object> all = new HashMap<>();
            List<SyncEntity> rows = dao().query().where("storage").equalTo(getName()).list();
            for (SyncEntity entity : rows) {
                if (entity.value != null) {
                    all.put(entity.key, decode(entity));
                }
            }
            return all;
        }

        private Object decode(SyncEntity entity) {
            if (entity.valueType == null) {
                return entity.value;
            }
            switch (entity.valueType) {
                case _int:
                    return Integer.parseInt(entity.value);
                case _long:
                    return Long.parseLong(entity.value);
                case _float:
                    return Float.parseFloat(entity.value);
                case _boolean:
                    return Boolean.parseBoolean(entity.value);
                default:
                    return entity.value;
            }
        }

        @Nullable
        @Override
        public String getString(String key, @Nullable String defValue) {
            SyncEntity entity = find(key, SyncEntity.ValueType._string);
            return entity == null ? defValue : entity.value;
        }

        @Nullable
        @Override
        public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
            SyncEntity entity = find(key, SyncEntity.ValueType._string);
            return entity == null ? defValues : new SetStringConverter().decodeSet(entity.value);
        }

        @Override
        public int getInt(String key, int defValue) {
            SyncEntity entity = find(key, SyncEntity.ValueType._int);
            return entity == null ? defValue : Integer.parseInt(entity.value);
        }

        @Override
        public long getLong(String key, long defValue) {
            SyncEntity entity = find(key, SyncEntity.ValueType._long);
            return entity == null ? defValue : Long.parseLong(entity.value);
        }

        @Override
        public float getFloat(String key, float defValue) {
            SyncEntity entity = find(key, SyncEntity.ValueType._float);
            return entity == null ? defValue : Float.parseFloat(entity.value);
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            SyncEntity entity = find(key, SyncEntity.ValueType._boolean);
            return entity == null ? defValue : Boolean.parseBoolean(entity.value);
        }

        @Override
        public boolean contains(String key) {
            return find(key) != null;
        }

        @Override
        public Editor edit() {
            return new SyncEditor(SyncStorage.this);
        }

        /**
         * Other processes write the same rows without any notice reaching this one, so change listeners are
         * not offered.
         */
        @Override
        public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            throw new UnsupportedOperationException("a sync storage does not report changes");
        }

        @Override
        public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            throw new UnsupportedOperationException("a sync storage does not report changes");
        }
    }
}
