/*
 * A Storage backed by an ordinary SharedPreferences file named after the storage. The preferences
 * object exists only after initialize runs, so getPreferences returns null before that.
 */
package com.cybezo.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.cybezo.storage.processor.IJsonProcessor;

public class SpStorage extends Storage {

    private SharedPreferences preferences;

    SpStorage(@NonNull StorageInfo info, @NonNull IJsonProcessor processor) {
        super(info, processor);
    }

    @Override
    protected void initialize(Context context) {
        super.initialize(context);
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences(getName(),0);
    }

    @NonNull
    @Override
    protected SharedPreferences getPreferences() {
        return preferences;
    }
}
