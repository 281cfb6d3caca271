/*
 * An abstract key-value store over a SharedPreferences interface, with typed getters and setters,
 * and JSON conversion through the injected processor for any other object. Subclasses supply
 * getPreferences and may prepare it in initialize. Every write goes through getEditor. Between
 * beginTransaction and commitTransaction all writes share one editor; outside a transaction each
 * write gets a fresh one. Every put method still calls apply on its editor, so each write is
 * applied at once even inside a transaction, and commitTransaction applies once more and drops the
 * editor.
 */
package com.cybezo.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cybezo.storage.processor.IJsonProcessor;

import java.util.Set;

public abstract class Storage {

    @NonNull
    private final StorageInfo info;
    private IJsonProcessor processor;
    private SharedPreferences.Editor editor;

    public Storage(@NonNull StorageInfo info, @NonNull IJsonProcessor processor) {
        this.info = info;
        this.processor = processor;
    }

    public String getName() {
        return info.name;
    }

    public String getGroupName() {
        return info.group;
    }

    @SuppressLint("CommitPrefEdits")
    public void beginTransaction() {
        // Transactions cannot nest: a second begin before a commit throws IllegalStateException.
        if (editor != null) {
            throw new IllegalStateException("已经处于一个事务当中");
        }
        editor = getPreferences().edit();
    }

    public void commitTransaction() {
        if (editor == null) {
            throw new IllegalStateException("没有开始一个事务，无法结束");
        }
        editor.apply();
        editor = null;
    }

    protected SharedPreferences.Editor getEditor() {
        if (editor != null) {
            return editor;
        }
        // Outside a transaction a new editor is created on each call, so separate writes share no
        // pending state.
        return getPreferences().edit();
    }

    public void putString(String key, @Nullable String value) {
        getEditor().putString(key, value).apply();
    }

    public void putStringSet(String key, @Nullable Set<String> values) {
        getEditor().putStringSet(key, values).apply();
    }

    public void putInt(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        getEditor().putFloat(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    /**
     * The value is dispatched on its runtime class. Boxed Integer, Long, Float and Boolean go to
     * the typed setters, a String goes to putString and any Set goes to putStringSet. Anything
     * else, such as a Double or a Short, is stored as JSON text from the processor, and null
     * removes the key.
     */
    public void put(String key, @Nullable Object value) {
        if (value == null) {
            remove(key);
        } else {
            Class clazz = value.getClass();
            if (clazz == int.class || clazz == Integer.class) {
                putInt(key, (int) value);
            } else if (clazz == long.class || clazz == Long.class) {
                putLong(key, (long) value);
            } else if (clazz == float.class || clazz == Float.class) {
                putFloat(key, (float) value);
            } else if (clazz == boolean.class || clazz == Boolean.class) {
                putBoolean(key, (boolean) value);
            } else if (clazz == String.class) {
                putString(key, (String) value);
            } else if (value instanceof Set) {
                putStringSet(key, (Set) value);
            } else {
                putString(key, processor.toJson(value));
            }
        }
    }

    /**
     * Unlike put, this always stores JSON text, and it uses commit, so the write finishes before
     * the method returns.
     */
    public void putObject(String key, @Nullable Object object) {
        if (object == null) {
            remove(key);
        } else {
            getEditor().putString(key, processor.toJson(object)).commit();
        }
    }

    public void remove(String key) {
        getEditor().remove(key).apply();
    }

    public void clear() {
        getEditor().clear().apply();
    }

    @Nullable
    public String getString(String key, @Nullable String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    @Nullable
    public String getString(String key) {
        return getString(key, null);
    }

    @Nullable
    public Set<String> getStringSet(String key, @Nullable Set<String> defaultValue) {
        return getPreferences().getStringSet(key, defaultValue);
    }

    @Nullable
    public Set<String> getStringSet(String key) {
        return getStringSet(key, null);
    }

    public int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public float getFloat(String key, float defaultValue) {
        return getPreferences().getFloat(key, defaultValue);
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Nullable
    public <T> T getObject(String key, Class<T> clazz) {
        // A missing or empty string and any exception from the processor all give null, so a
        // failed parse looks the same as an absent key.
        String json = getString(key);
        if (!TextUtils.isEmpty(json)) {
            try {
                return processor.fromJson(json, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean contains(String key) {
        return getPreferences().contains(key);
    }

    @NonNull
    protected abstract SharedPreferences getPreferences();

    /**
     * The default does nothing; StorageProvider calls it once for each storage during init, before
     * any reads.
     */
    protected void initialize(Context context) {
    }
}
