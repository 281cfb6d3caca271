/*
 * Represents a recently used file, stored by file id together with the time it was last used and
 * the related FileItem. Its accessors read through to fileItem and return a default when it is
 * absent. RecentItemJsonDeserializer builds one from a single JSON object that carries both the
 * file's fields and last_used.
 */
package com.cybezo.model.item;

import com.zenverel.annotation.Entity;
import com.zenverel.annotation.PrimaryKey;
import com.zenverel.annotation.Relation;
import com.cybezo.model.SpaceType;
import com.cybezo.model.json.JSON;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

@Entity
public class RecentItem implements Serializable {
    @PrimaryKey
    private long fileId;

    private long last_used;

    @Relation
    public FileItem fileItem;

    /**
     * Returns false when fileItem is null; the next three getters likewise return an empty name or
     * null in that case.
     */
    public boolean is_frequently_used() {
        return fileItem != null && fileItem.is_frequently_used;
    }

    public String getName() {
        return fileItem != null ? fileItem.name : "";
    }

    public SpaceType getFullSpace() {
        return fileItem != null ? fileItem.full_space : null;
    }
    public List<BaseItem> formatPath() {
        return fileItem != null ? fileItem.path : null;
    }



    /**
     * The same JSON object is parsed twice: once as a FileItem through the context, and once for
     * its last_used value. The stored fileId is taken from the embedded file's id, so the primary
     * key matches the related FileItem.
     */
    public static class RecentItemJsonDeserializer implements JsonDeserializer<RecentItem> {
        @Override
        public RecentItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            RecentItem recentItem = new RecentItem();
            FileItem fileItem = context.deserialize(json, FileItem.class);
            recentItem.setFileId(fileItem.getId());
            recentItem.setFileItem(fileItem);
            recentItem.setLast_used(JSON.getLong(json.getAsJsonObject(), "last_used"));
            return recentItem;
        }
    }

    public RecentItem(long fileId, long last_used, FileItem fileItem) {
        this.fileId = fileId;
        this.last_used = last_used;
        this.fileItem = fileItem;
    }


    public RecentItem() {
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setLast_used(long last_used) {
        this.last_used = last_used;
    }

    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    public long getFileId() {
        return fileId;
    }

    public long getLast_used() {
        return last_used;
    }

    public FileItem getFileItem() {
        return fileItem;
    }
}
