package com.cybezo.model.item;

import com.zenverel.annotation.Convert;
import com.zenverel.annotation.Ignore;
import com.zenverel.annotation.PrimaryKey;
import com.zenverel.core.PropertyConverter;
import com.zenverel.core.converter.SerializableConverter;
import com.zenverel.core.converter.SerializableListConverter;
import com.cybezo.model.ListItem;
import com.cybezo.model.ObjectItem;
import com.cybezo.model.SpaceType;
import com.cybezo.model.Tag;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.department.Department;
import com.cybezo.model.json.JSON;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.user.User;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * A file or a folder as the server describes it. The fields carry the server's JSON names; type
 * is "file" or "folder" and decides which subclass JSON builds (see BaseItemJsonAdapter). The
 * field order is the column order of the generated table (FileItemCoreDaoImpl), so new persisted
 * fields go at the end.
 */
public abstract class BaseItem implements IBookMarkBean, ListItem, ObjectItem, Serializable {
    private static final long serialVersionUID = -1837458105946371325L;

    public static final String TYPE_FILE = "file";
    public static final String TYPE_FOLDER = "folder";

    @PrimaryKey
    public long id;
    public long parent_folder_id;
    public String type;
    public String name;
    public long size;
    /**
     * Seconds since the epoch. Either may be missing (null) in a partial answer.
     */
    public Long created_at = 0L;
    public Long modified_at = 0L;
    /**
     * Permission names granted to the current user, see Permissions.
     */
    @Convert(converter = StringArrayConverter.class, dbType = String.class)
    public String[] permissions;
    public String description;
    /**
     * Bookmarked as frequently used.
     */
    public boolean is_frequently_used;
    /**
     * The creator.
     */
    public long user_id;
    /**
     * The user holding the lock, while the item is locked.
     */
    @Convert(converter = SerializableConverter.class, dbType = String.class)
    public User lock_user;
    public boolean locked;
    @Convert(converter = SerializableListConverter.class, dbType = String.class)
    public List<Tag> tags;
    public boolean in_trash;
    public long deleted_at;
    @Convert(converter = SerializableConverter.class, dbType = String.class)
    public User owned_by;
    public boolean is_share_disabled;
    public boolean is_share_link_public_access_disabled;
    public boolean is_share_link_download_disabled;
    /**
     * Moving, copying, sharing or downloading needs an approval (behavior review) first.
     */
    public boolean is_need_behavior_review;
    public boolean is_encrypted;
    /**
     * The folders from the space root down to the parent, root first.
     */
    @Convert(converter = SerializableListConverter.class, dbType = String.class)
    public List<BaseItem> path;
    /**
     * The space the item lives in.
     */
    @Convert(converter = SerializableConverter.class, dbType = String.class)
    public SpaceType full_space;
    private String space;
    public boolean is_follow;
    /**
     * Set on items the user has just created or uploaded, which lists show first until refreshed.
     */
    private boolean isNewInsert;
    /**
     * The department owning the item, set on department root folders.
     */
    @Convert(converter = SerializableConverter.class, dbType = String.class)
    public Department department;
    /**
     * The cache partition the row was stored under (SpaceType.getDbType()).
     */
    private String spaceType;
    /**
     * When the user last opened the item, in seconds.
     */
    public long recent_time;
    /**
     * The path shown for items reached through collaboration, root first.
     */
    @Convert(converter = SerializableListConverter.class, dbType = String.class)
    public List<TinyFolderItem> path_for_collab;
    public long department_id;
    /**
     * The share settings of the item's space apply to its links (limits, watermark, password).
     */
    public boolean is_share_management;
    public boolean is_share_default_public_access_disabled;
    public boolean is_share_default_download_disabled;
    /**
     * Preview and download limits may not be switched off.
     */
    public boolean is_share_force_op_limit_switch;
    public int share_default_preview_limit;
    public int share_default_download_limit;
    public int share_max_preview_limit;
    public int share_max_download_limit;
    /**
     * Default link lifetime in seconds.
     */
    public long share_default_due_time;
    public boolean is_share_force_passwd_switch;
    public boolean is_share_watermark_creator_account;
    public boolean is_share_watermark_customize_content_switch;
    public String share_watermark_customize_content;
    public boolean is_online_collab_edit_enable;

    protected BaseItem() {
        type = isFolder() ? TYPE_FOLDER : TYPE_FILE;
    }

    /**
     * FolderItem answers true.
     */
    public boolean isFolder() {
        return false;
    }

    public boolean isFile() {
        return !isFolder();
    }

    public long getId() {
        return id;
    }

    @Override
    public long getItemId() {
        return id;
    }

    @Override
    public BookMarkType getBookMarkType() {
        return isFolder() ? BookMarkType.folder : BookMarkType.file;
    }

    public String getName() {
        return name;
    }

    /**
     * The id the server uses across files and folders, "file_12" or "folder_12".
     */
    public String getItemTypedId() {
        return (isFolder() ? TYPE_FOLDER : TYPE_FILE) + "_" + id;
    }

    public List<Tag> getTags() {
        return tags;
    }

    /**
     * The item's own department, else the department of its space.
     */
    public Department getDepartment() {
        if (department != null)
            return department;
        return full_space != null ? full_space.department : null;
    }

    /**
     * Null when the item carries no permissions at all (not loaded, or no access).
     */
    public Permissions[] parsePermissions() {
        return Permissions.parse(permissions);
    }

    /**
     * Sharing is switched off for this item by its space.
     */
    public boolean isShareForbidden() {
        return is_share_disabled;
    }

    public boolean is_share_link_public_access_disabled() {
        return is_share_link_public_access_disabled;
    }

    public boolean is_share_link_download_disabled() {
        return is_share_link_download_disabled;
    }

    /**
     * Whether the item is owned inside the given enterprise. An item without owner counts as
     * the user's own.
     */
    public boolean belongToMyEnterprise(long enterpriseId) {
        return owned_by == null || owned_by.getEnterprise_id() == enterpriseId;
    }

    public void setLock_user(User lock_user) {
        this.lock_user = lock_user;
    }

    /**
     * Bookmark state is kept in is_frequently_used, as the server reports it.
     */
    @Override
    public void setMarked(boolean marked) {
        is_frequently_used = marked;
    }

    public boolean isNewInsert() {
        return isNewInsert;
    }

    public void setNewInsert(boolean newInsert) {
        isNewInsert = newInsert;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public String getSpaceType() {
        return spaceType;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    /**
     * Takes over the server fields of a fresher copy of the same item. The local flags (new
     * insert, cache partition, recent time) stay.
     */
    public void update(BaseItem item) {
        if (item == null)
            return;
        this.id = item.id;
        this.parent_folder_id = item.parent_folder_id;
        this.type = item.type;
        this.name = item.name;
        this.size = item.size;
        this.created_at = item.created_at;
        this.modified_at = item.modified_at;
        this.permissions = item.permissions;
        this.description = item.description;
        this.is_frequently_used = item.is_frequently_used;
        this.user_id = item.user_id;
        this.lock_user = item.lock_user;
        this.locked = item.locked;
        this.tags = item.tags;
        this.in_trash = item.in_trash;
        this.deleted_at = item.deleted_at;
        this.owned_by = item.owned_by;
        this.is_share_disabled = item.is_share_disabled;
        this.is_share_link_public_access_disabled = item.is_share_link_public_access_disabled;
        this.is_share_link_download_disabled = item.is_share_link_download_disabled;
        this.is_need_behavior_review = item.is_need_behavior_review;
        this.is_encrypted = item.is_encrypted;
        this.path = item.path;
        this.full_space = item.full_space;
        this.is_follow = item.is_follow;
        this.department = item.department;
        this.path_for_collab = item.path_for_collab;
        this.department_id = item.department_id;
        this.is_share_management = item.is_share_management;
        this.is_share_default_public_access_disabled = item.is_share_default_public_access_disabled;
        this.is_share_default_download_disabled = item.is_share_default_download_disabled;
        this.is_share_force_op_limit_switch = item.is_share_force_op_limit_switch;
        this.share_default_preview_limit = item.share_default_preview_limit;
        this.share_default_download_limit = item.share_default_download_limit;
        this.share_max_preview_limit = item.share_max_preview_limit;
        this.share_max_download_limit = item.share_max_download_limit;
        this.share_default_due_time = item.share_default_due_time;
        this.is_share_force_passwd_switch = item.is_share_force_passwd_switch;
        this.is_share_watermark_creator_account = item.is_share_watermark_creator_account;
        this.is_share_watermark_customize_content_switch = item.is_share_watermark_customize_content_switch;
        this.share_watermark_customize_content = item.share_watermark_customize_content;
        this.is_online_collab_edit_enable = item.is_online_collab_edit_enable;
    }

    /**
     * A file and a folder may share an id, so the kind is part of the identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof BaseItem))
            return false;
        BaseItem other = (BaseItem) o;
        return id == other.id && isFolder() == other.isFolder();
    }

    @Override
    public int hashCode() {
        return 31 * (int) (id ^ (id >>> 32)) + (isFolder() ? 1 : 0);
    }

    /**
     * The two kinds of items and their typed ids ("folder_12").
     */
    public enum ItemType {
        file, folder;

        public static boolean isTypeIdFolder(String typedId) {
            return typedId != null && typedId.startsWith(folder.name() + "_");
        }

        public static boolean isTypeIdFile(String typedId) {
            return typedId != null && typedId.startsWith(file.name() + "_");
        }
    }

    /**
     * Keeps a permission array in one TEXT column as a JSON array.
     */
    public static class StringArrayConverter implements PropertyConverter<String[], String> {
        @Override
        public String convertToProperty(String[] value) {
            return value == null ? null : JSON.toJSONString(value);
        }

        @Override
        public String[] convertToValue(String text) {
            return text == null ? null : JSON.parseObject(text, String[].class);
        }
    }

    /**
     * Reads an item as a FolderItem when its type is "folder" (or is_dir is true), else as a
     * FileItem, and writes an item with all the fields of its own class.
     */
    public static class BaseItemJsonAdapter implements JsonDeserializer<BaseItem>, JsonSerializer<BaseItem> {
        @Override
        public BaseItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || json.isJsonNull())
                return null;
            JsonObject object = json.getAsJsonObject();
            boolean folder = TYPE_FOLDER.equals(JSON.getString(object, "type")) || JSON.getBoolean(object, "is_dir");
            return context.deserialize(json, folder ? FolderItem.class : FileItem.class);
        }

        @Override
        public JsonElement serialize(BaseItem src, Type typeOfSrc, JsonSerializationContext context) {
            return context.serialize(src, src.getClass());
        }
    }
}
