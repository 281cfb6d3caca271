/*
 * Stores one preview category string per file version key, as a table row whose primary key is
 * that version key.
 */
package com.cybezo.model.item;

import com.zenverel.annotation.Entity;
import com.zenverel.annotation.PrimaryKey;

@Entity(tableName = "REPRESENTATION_INFO")
public class RepresentationInfo {

    public RepresentationInfo() {
    }

    public RepresentationInfo(String fileVersionKey, String category) {
        this.fileVersionKey = fileVersionKey;
        this.category = category;
    }

    @PrimaryKey
    public String fileVersionKey;

    public String category;
}
