/*
 * Persists the file id that a file version belongs to, one row per file version key. Equality and
 * hashing go by the key only, so two rows with the same key but different file ids are equal.
 */
package com.cybezo.model.item;

import com.zenverel.annotation.Entity;
import com.zenverel.annotation.PrimaryKey;

@Entity(tableName = "HDSUPPORT")
public class HDSupport {

    @PrimaryKey
    public String file_version_key;
    public long file_id;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HDSupport)) {
            return false;
        }

        HDSupport otherHDItem = (HDSupport) o;
        return otherHDItem.file_version_key.equals(file_version_key);
    }

    @Override
    public int hashCode() {
        return file_version_key == null ? 0 : file_version_key.hashCode();
    }

    public HDSupport(String file_version_key, long file_id) {
        this.file_version_key = file_version_key;
        this.file_id = file_id;
    }

    public HDSupport() {
    }
}
