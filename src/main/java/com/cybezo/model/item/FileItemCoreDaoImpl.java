/*
 * Maps FileItem objects to rows of a SQLite table named FileItem and back, as a CoreDao subclass
 * whose overridden hooks the zenverel core calls. The same 58 columns appear in four places that
 * must stay in one order: the property list, the CREATE TABLE text, the INSERT OR REPLACE text and
 * the 1-based positions used in bindStatement. bindCursor instead looks columns up by name. Eight
 * object-valued fields (permissions, lock_user, tags, owned_by, path, full_space, department,
 * path_for_collab) are turned into text and back by converter fields held per DAO instance, on
 * both the write path in bindStatement and the read path in bindCursor. replaceInternal hands
 * whole collections to the inherited executeInsert.
 */
package com.cybezo.model.item;

/**
 * Serves a single table: getTableName, getCreateTableSql and getInsertSql all name FileItem, and
 * bindCursor builds only FileItem objects.
 */
public final class FileItemCoreDaoImpl extends com.zenverel.core.CoreDao<com.cybezo.model.item.FileItem> {
    /**
     * Converts the permissions field to text for bind position 20 and back from the permissions
     * column on read; one instance serves both directions for the life of the DAO.
     */
    private final com.cybezo.model.item.BaseItem.StringArrayConverter __permissions_StringArrayConverter = new com.cybezo.model.item.BaseItem.StringArrayConverter();

    /**
     * Converter for lock_user at bind position 24; it is a separate instance from owned_by's, even
     * though both hold a User.
     */
    private final com.zenverel.core.converter.SerializableConverter<com.cybezo.model.user.User> __lock_user_SerializableConverter = new com.zenverel.core.converter.SerializableConverter<com.cybezo.model.user.User>();

    /**
     * List converter for tags at bind position 26; on read it is only called when the tags column
     * is not NULL.
     */
    private final com.zenverel.core.converter.SerializableListConverter<com.cybezo.model.Tag> __tags_SerializableListConverter = new com.zenverel.core.converter.SerializableListConverter<com.cybezo.model.Tag>();

    /**
     * Converter for owned_by at bind position 29.
     */
    private final com.zenverel.core.converter.SerializableConverter<com.cybezo.model.user.User> __owned_by_SerializableConverter = new com.zenverel.core.converter.SerializableConverter<com.cybezo.model.user.User>();

    /**
     * List converter that stores the path list of BaseItem as one TEXT value at bind position 35.
     */
    private final com.zenverel.core.converter.SerializableListConverter<com.cybezo.model.item.BaseItem> __path_SerializableListConverter = new com.zenverel.core.converter.SerializableListConverter<com.cybezo.model.item.BaseItem>();

    /**
     * Converter for full_space at bind position 36; the separate spaceType column at 41 is a plain
     * string and does not go through this.
     */
    private final com.zenverel.core.converter.SerializableConverter<com.cybezo.model.SpaceType> __full_space_SerializableConverter = new com.zenverel.core.converter.SerializableConverter<com.cybezo.model.SpaceType>();

    /**
     * Converter for the department object at bind position 40; department_id at 44 is stored from
     * its own field, not derived from this object.
     */
    private final com.zenverel.core.converter.SerializableConverter<com.cybezo.model.department.Department> __department_SerializableConverter = new com.zenverel.core.converter.SerializableConverter<com.cybezo.model.department.Department>();

    /**
     * List converter for path_for_collab, a list of TinyFolderItem, at bind position 43.
     */
    private final com.zenverel.core.converter.SerializableListConverter<com.cybezo.model.item.TinyFolderItem> __path_for_collab_SerializableListConverter = new com.zenverel.core.converter.SerializableListConverter<com.cybezo.model.item.TinyFolderItem>();

    static {
    // Runs once at class initialisation, before any instance of this DAO exists, registering with
    // CoreData each class that the converter fields above hold.
    com.zenverel.core.CoreData.registerSerializable(com.cybezo.model.user.User.class);
    com.zenverel.core.CoreData.registerSerializable(com.cybezo.model.Tag.class);
    com.zenverel.core.CoreData.registerSerializable(com.cybezo.model.user.User.class);
    com.zenverel.core.CoreData.registerSerializable(com.cybezo.model.item.BaseItem.class);
    com.zenverel.core.CoreData.registerSerializable(com.cybezo.model.SpaceType.class);
    com.zenverel.core.CoreData.registerSerializable(com.cybezo.model.department.Department.class);
    com.zenverel.core.CoreData.registerSerializable(com.cybezo.model.item.TinyFolderItem.class);
    }

    /**
     * Delegates straight to CoreDao.onCreate; no table-specific work happens here.
     */
    @Override
    protected void onCreate(final com.zenverel.core.CoreData coreData) {
        super.onCreate(coreData);
    }

    /**
     * Describes each column as a name, a Java type and a primary-key flag; only id passes true,
     * which matches getPrimaryKeyName and the PRIMARY KEY in getCreateTableSql. A fresh list is
     * built on every call, so a caller that changes it does not affect later results.
     */
    @Override
    public java.util.List<com.zenverel.db.Property> getTableProperties() {
        java.util.List<com.zenverel.db.Property> props = new java.util.ArrayList<com.zenverel.db.Property>();
        // Order matters: entry n here is column n in both SQL statements and bind position n in
        // bindStatement. For example, extension_category is 1 and id is 13.
        props.add(new com.zenverel.db.Property("extension_category", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("preview_category", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("file_version_key", java.lang.String.class, false));
        // Boolean columns are stored as INTEGER 1 or 0 by bindStatement and read back as true for
        // any non-zero value.
        props.add(new com.zenverel.db.Property("small_thumbnail_generated", boolean.class, false));
        props.add(new com.zenverel.db.Property("median_thumbnail_generated", boolean.class, false));
        props.add(new com.zenverel.db.Property("is_deleted", boolean.class, false));
        props.add(new com.zenverel.db.Property("comments_count", int.class, false));
        props.add(new com.zenverel.db.Property("is_dynamic_preview_category", boolean.class, false));
        props.add(new com.zenverel.db.Property("unlockPermit", boolean.class, false));
        props.add(new com.zenverel.db.Property("lockEnable", boolean.class, false));
        props.add(new com.zenverel.db.Property("version", long.class, false));
        props.add(new com.zenverel.db.Property("detect_status", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("id", long.class, true));
        props.add(new com.zenverel.db.Property("parent_folder_id", long.class, false));
        props.add(new com.zenverel.db.Property("type", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("name", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("size", long.class, false));
        props.add(new com.zenverel.db.Property("created_at", long.class, false));
        props.add(new com.zenverel.db.Property("modified_at", long.class, false));
        // Object-valued fields such as permissions are declared as String, because their
        // converters store them as text.
        props.add(new com.zenverel.db.Property("permissions", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("description", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("is_frequently_used", boolean.class, false));
        props.add(new com.zenverel.db.Property("user_id", long.class, false));
        props.add(new com.zenverel.db.Property("lock_user", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("locked", boolean.class, false));
        props.add(new com.zenverel.db.Property("tags", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("in_trash", boolean.class, false));
        props.add(new com.zenverel.db.Property("deleted_at", long.class, false));
        props.add(new com.zenverel.db.Property("owned_by", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("is_share_disabled", boolean.class, false));
        props.add(new com.zenverel.db.Property("is_share_link_public_access_disabled", boolean.class, false));
        props.add(new com.zenverel.db.Property("is_share_link_download_disabled", boolean.class, false));
        props.add(new com.zenverel.db.Property("is_need_behavior_review", boolean.class, false));
        props.add(new com.zenverel.db.Property("is_encrypted", boolean.class, false));
        props.add(new com.zenverel.db.Property("path", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("full_space", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("space", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("is_follow", boolean.class, false));
        props.add(new com.zenverel.db.Property("isNewInsert", boolean.class, false));
        props.add(new com.zenverel.db.Property("department", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("spaceType", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("recent_time", long.class, false));
        props.add(new com.zenverel.db.Property("path_for_collab", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("department_id", long.class, false));
        props.add(new com.zenverel.db.Property("is_share_management", boolean.class, false));
        props.add(new com.zenverel.db.Property("is_share_default_public_access_disabled", boolean.class, false));
        props.add(new com.zenverel.db.Property("is_share_default_download_disabled", boolean.class, false));
        props.add(new com.zenverel.db.Property("is_share_force_op_limit_switch", boolean.class, false));
        props.add(new com.zenverel.db.Property("share_default_preview_limit", int.class, false));
        props.add(new com.zenverel.db.Property("share_default_download_limit", int.class, false));
        props.add(new com.zenverel.db.Property("share_max_preview_limit", int.class, false));
        props.add(new com.zenverel.db.Property("share_max_download_limit", int.class, false));
        props.add(new com.zenverel.db.Property("share_default_due_time", long.class, false));
        props.add(new com.zenverel.db.Property("is_share_force_passwd_switch", boolean.class, false));
        props.add(new com.zenverel.db.Property("is_share_watermark_creator_account", boolean.class, false));
        props.add(new com.zenverel.db.Property("is_share_watermark_customize_content_switch", boolean.class, false));
        props.add(new com.zenverel.db.Property("share_watermark_customize_content", java.lang.String.class, false));
        props.add(new com.zenverel.db.Property("is_online_collab_edit_enable", boolean.class, false));
        return props;
    }

    /**
     * Fills the 58 placeholders of getInsertSql for one FileItem by position, so each index must
     * match that statement's column order. Plain text fields take bindNull when null, primitive
     * fields always bind a value, and converted fields bind the converter's string or NULL.
     */
    @Override
    protected void bindStatement(com.zenverel.core.db.CoreStatement statement, com.cybezo.model.item.FileItem block) {
                    // The same null check guards each plain String column: a null field goes to
                    // bindNull instead of bind.
                    if(block == null || block.getExtension_category() == null){
                        statement.bindNull(1);
                    } else {
            statement.bind(1, block.getExtension_category());
                    }
                    if(block == null || block.getPreview_category() == null){
                        statement.bindNull(2);
                    } else {
            statement.bind(2, block.getPreview_category());
                    }
                    if(block == null || block.getFile_version_key() == null){
                        statement.bindNull(3);
                    } else {
            statement.bind(3, block.getFile_version_key());
                    }
        // Booleans become 1 or 0; for example, a block whose small thumbnail was generated binds 1
        // at position 4.
        statement.bind(4, block.isSmall_thumbnail_generated() ? 1 : 0);
        statement.bind(5, block.isMedian_thumbnail_generated() ? 1 : 0);
        statement.bind(6, block.is_deleted() ? 1 : 0);
        // int and long fields bind directly and have no null state, so a value of 0 is stored as
        // 0, not NULL.
        statement.bind(7, block.getComments_count());
        statement.bind(8, block.is_dynamic_preview_category ? 1 : 0);
        statement.bind(9, block.unlockPermit ? 1 : 0);
        statement.bind(10, block.lockEnable ? 1 : 0);
        // version, like id and the timestamp columns below, is a long bound exactly as held.
        statement.bind(11, block.version);
                    if(block == null || block.detect_status == null){
                        statement.bindNull(12);
                    } else {
            statement.bind(12, block.detect_status);
                    }
        // id binds at 13 and is the primary key, so with INSERT OR REPLACE a second block with the
        // same id overwrites the row written by the first.
        statement.bind(13, block.id);
        statement.bind(14, block.parent_folder_id);
                    if(block == null || block.type == null){
                        statement.bindNull(15);
                    } else {
            statement.bind(15, block.type);
                    }
                    if(block == null || block.name == null){
                        statement.bindNull(16);
                    } else {
            statement.bind(16, block.name);
                    }
        statement.bind(17, block.size);
        // created_at and modified_at are stored as raw longs; neither bindStatement nor bindCursor
        // converts their units.
        statement.bind(18, block.created_at);
        statement.bind(19, block.modified_at);
        {
                        // permissions is the only column converted by BaseItem's own
                        // StringArrayConverter rather than a zenverel converter. A null result from
                        // the conversion binds NULL, as with the other converted columns.
                        String convertResult = __permissions_StringArrayConverter.convertToProperty(block.permissions);
                        if(convertResult != null){
            statement.bind(20, convertResult);
                        } else {
                        statement.bindNull(20);
                        }
        }
                    if(block == null || block.description == null){
                        statement.bindNull(21);
                    } else {
            statement.bind(21, block.description);
                    }
        statement.bind(22, block.is_frequently_used ? 1 : 0);
        statement.bind(23, block.user_id);
        {
                        // The same pattern holds for every converted column: convert first, then
                        // bind the string at that column's position, or bind NULL when the
                        // conversion yields null.
                        String convertResult = __lock_user_SerializableConverter.convertToProperty(block.lock_user);
                        if(convertResult != null){
            statement.bind(24, convertResult);
                        } else {
                        statement.bindNull(24);
                        }
        }
        statement.bind(25, block.locked ? 1 : 0);
        {
                        String convertResult = __tags_SerializableListConverter.convertToProperty(block.tags);
                        if(convertResult != null){
            statement.bind(26, convertResult);
                        } else {
                        statement.bindNull(26);
                        }
        }
        statement.bind(27, block.in_trash ? 1 : 0);
        statement.bind(28, block.deleted_at);
        {
                        String convertResult = __owned_by_SerializableConverter.convertToProperty(block.owned_by);
                        if(convertResult != null){
            statement.bind(29, convertResult);
                        } else {
                        statement.bindNull(29);
                        }
        }
        statement.bind(30, block.is_share_disabled ? 1 : 0);
        statement.bind(31, block.is_share_link_public_access_disabled ? 1 : 0);
        statement.bind(32, block.is_share_link_download_disabled ? 1 : 0);
        statement.bind(33, block.is_need_behavior_review ? 1 : 0);
        statement.bind(34, block.is_encrypted ? 1 : 0);
        {
                        // The whole path list becomes one string at 35; if the list converter
                        // returns null, the column is NULL rather than an empty list.
                        String convertResult = __path_SerializableListConverter.convertToProperty(block.path);
                        if(convertResult != null){
            statement.bind(35, convertResult);
                        } else {
                        statement.bindNull(35);
                        }
        }
        {
                        String convertResult = __full_space_SerializableConverter.convertToProperty(block.full_space);
                        if(convertResult != null){
            statement.bind(36, convertResult);
                        } else {
                        statement.bindNull(36);
                        }
        }
                    // space and spaceType (41) are read through getters and stored as plain text,
                    // unlike full_space at 36, which goes through a converter.
                    if(block == null || block.getSpace() == null){
                        statement.bindNull(37);
                    } else {
            statement.bind(37, block.getSpace());
                    }
        statement.bind(38, block.is_follow ? 1 : 0);
        // isNewInsert is persisted like any other flag, so the value the object holds at write
        // time is what bindCursor later restores.
        statement.bind(39, block.isNewInsert() ? 1 : 0);
        {
                        String convertResult = __department_SerializableConverter.convertToProperty(block.department);
                        if(convertResult != null){
            statement.bind(40, convertResult);
                        } else {
                        statement.bindNull(40);
                        }
        }
                    if(block == null || block.getSpaceType() == null){
                        statement.bindNull(41);
                    } else {
            statement.bind(41, block.getSpaceType());
                    }
        statement.bind(42, block.recent_time);
        {
                        String convertResult = __path_for_collab_SerializableListConverter.convertToProperty(block.path_for_collab);
                        if(convertResult != null){
            statement.bind(43, convertResult);
                        } else {
                        statement.bindNull(43);
                        }
        }
        // department_id is bound from its own field, independent of the department object
        // converted at 40.
        statement.bind(44, block.department_id);
        statement.bind(45, block.is_share_management ? 1 : 0);
        statement.bind(46, block.is_share_default_public_access_disabled ? 1 : 0);
        statement.bind(47, block.is_share_default_download_disabled ? 1 : 0);
        statement.bind(48, block.is_share_force_op_limit_switch ? 1 : 0);
        // Share limits and the due time are bound as raw numbers with no range check, so a
        // negative value is stored as given.
        statement.bind(49, block.share_default_preview_limit);
        statement.bind(50, block.share_default_download_limit);
        statement.bind(51, block.share_max_preview_limit);
        statement.bind(52, block.share_max_download_limit);
        statement.bind(53, block.share_default_due_time);
        statement.bind(54, block.is_share_force_passwd_switch ? 1 : 0);
        statement.bind(55, block.is_share_watermark_creator_account ? 1 : 0);
        statement.bind(56, block.is_share_watermark_customize_content_switch ? 1 : 0);
                    // share_watermark_customize_content is the last nullable text column, at
                    // position 57.
                    if(block == null || block.share_watermark_customize_content == null){
                        statement.bindNull(57);
                    } else {
            statement.bind(57, block.share_watermark_customize_content);
                    }
        // Position 58 is the last placeholder. A new column needs the next index here, plus
        // matching entries in getTableProperties, getCreateTableSql, getInsertSql and bindCursor.
        statement.bind(58, block.is_online_collab_edit_enable ? 1 : 0);
    }

    /**
     * Copies the collection into an ArrayList in its iteration order and passes it to
     * executeInsert in one call. Rows whose id already exists are replaced, because getInsertSql
     * uses INSERT OR REPLACE. An empty collection gives an empty list.
     */
    @Override
    protected boolean replaceInternal(final java.util.Collection<com.cybezo.model.item.FileItem> collection, final com.zenverel.core.db.CoreDatabase database) {
        java.util.List<com.cybezo.model.item.FileItem> list = new java.util.ArrayList<com.cybezo.model.item.FileItem>();
            for (com.cybezo.model.item.FileItem block : collection) {
                list.add(block);
            }
        executeInsert(list, database);
        // The result is true in every case; nothing from executeInsert affects it.
        return true;
    }

    /**
     * Builds one FileItem for each remaining row of the cursor and returns them in cursor order.
     * Column indices are looked up by name once, before the loop, so the query's column order need
     * not match getTableProperties. Every name must be present, though: getColumnIndexOrThrow
     * throws IllegalArgumentException for a missing one. That happens, for example, with a column
     * added to getCreateTableSql after the table already exists, since CREATE TABLE IF NOT EXISTS
     * leaves an existing table unchanged.
     */
    @Override
    protected java.util.List<com.cybezo.model.item.FileItem> bindCursor(final android.database.Cursor cursor) {
        final int extension_category__index = cursor.getColumnIndexOrThrow("extension_category");
        final int preview_category__index = cursor.getColumnIndexOrThrow("preview_category");
        final int file_version_key__index = cursor.getColumnIndexOrThrow("file_version_key");
        final int small_thumbnail_generated__index = cursor.getColumnIndexOrThrow("small_thumbnail_generated");
        final int median_thumbnail_generated__index = cursor.getColumnIndexOrThrow("median_thumbnail_generated");
        final int is_deleted__index = cursor.getColumnIndexOrThrow("is_deleted");
        final int comments_count__index = cursor.getColumnIndexOrThrow("comments_count");
        final int is_dynamic_preview_category__index = cursor.getColumnIndexOrThrow("is_dynamic_preview_category");
        final int unlockPermit__index = cursor.getColumnIndexOrThrow("unlockPermit");
        final int lockEnable__index = cursor.getColumnIndexOrThrow("lockEnable");
        final int version__index = cursor.getColumnIndexOrThrow("version");
        final int detect_status__index = cursor.getColumnIndexOrThrow("detect_status");
        final int id__index = cursor.getColumnIndexOrThrow("id");
        final int parent_folder_id__index = cursor.getColumnIndexOrThrow("parent_folder_id");
        final int type__index = cursor.getColumnIndexOrThrow("type");
        final int name__index = cursor.getColumnIndexOrThrow("name");
        final int size__index = cursor.getColumnIndexOrThrow("size");
        final int created_at__index = cursor.getColumnIndexOrThrow("created_at");
        final int modified_at__index = cursor.getColumnIndexOrThrow("modified_at");
        final int permissions__index = cursor.getColumnIndexOrThrow("permissions");
        final int description__index = cursor.getColumnIndexOrThrow("description");
        final int is_frequently_used__index = cursor.getColumnIndexOrThrow("is_frequently_used");
        final int user_id__index = cursor.getColumnIndexOrThrow("user_id");
        final int lock_user__index = cursor.getColumnIndexOrThrow("lock_user");
        final int locked__index = cursor.getColumnIndexOrThrow("locked");
        final int tags__index = cursor.getColumnIndexOrThrow("tags");
        final int in_trash__index = cursor.getColumnIndexOrThrow("in_trash");
        final int deleted_at__index = cursor.getColumnIndexOrThrow("deleted_at");
        final int owned_by__index = cursor.getColumnIndexOrThrow("owned_by");
        final int is_share_disabled__index = cursor.getColumnIndexOrThrow("is_share_disabled");
        final int is_share_link_public_access_disabled__index = cursor.getColumnIndexOrThrow("is_share_link_public_access_disabled");
        final int is_share_link_download_disabled__index = cursor.getColumnIndexOrThrow("is_share_link_download_disabled");
        final int is_need_behavior_review__index = cursor.getColumnIndexOrThrow("is_need_behavior_review");
        final int is_encrypted__index = cursor.getColumnIndexOrThrow("is_encrypted");
        final int path__index = cursor.getColumnIndexOrThrow("path");
        final int full_space__index = cursor.getColumnIndexOrThrow("full_space");
        final int space__index = cursor.getColumnIndexOrThrow("space");
        final int is_follow__index = cursor.getColumnIndexOrThrow("is_follow");
        final int isNewInsert__index = cursor.getColumnIndexOrThrow("isNewInsert");
        final int department__index = cursor.getColumnIndexOrThrow("department");
        final int spaceType__index = cursor.getColumnIndexOrThrow("spaceType");
        final int recent_time__index = cursor.getColumnIndexOrThrow("recent_time");
        final int path_for_collab__index = cursor.getColumnIndexOrThrow("path_for_collab");
        final int department_id__index = cursor.getColumnIndexOrThrow("department_id");
        final int is_share_management__index = cursor.getColumnIndexOrThrow("is_share_management");
        final int is_share_default_public_access_disabled__index = cursor.getColumnIndexOrThrow("is_share_default_public_access_disabled");
        final int is_share_default_download_disabled__index = cursor.getColumnIndexOrThrow("is_share_default_download_disabled");
        final int is_share_force_op_limit_switch__index = cursor.getColumnIndexOrThrow("is_share_force_op_limit_switch");
        final int share_default_preview_limit__index = cursor.getColumnIndexOrThrow("share_default_preview_limit");
        final int share_default_download_limit__index = cursor.getColumnIndexOrThrow("share_default_download_limit");
        final int share_max_preview_limit__index = cursor.getColumnIndexOrThrow("share_max_preview_limit");
        final int share_max_download_limit__index = cursor.getColumnIndexOrThrow("share_max_download_limit");
        final int share_default_due_time__index = cursor.getColumnIndexOrThrow("share_default_due_time");
        final int is_share_force_passwd_switch__index = cursor.getColumnIndexOrThrow("is_share_force_passwd_switch");
        final int is_share_watermark_creator_account__index = cursor.getColumnIndexOrThrow("is_share_watermark_creator_account");
        final int is_share_watermark_customize_content_switch__index = cursor.getColumnIndexOrThrow("is_share_watermark_customize_content_switch");
        final int share_watermark_customize_content__index = cursor.getColumnIndexOrThrow("share_watermark_customize_content");
        final int is_online_collab_edit_enable__index = cursor.getColumnIndexOrThrow("is_online_collab_edit_enable");
        final java.util.List<com.cybezo.model.item.FileItem> list = new java.util.ArrayList<com.cybezo.model.item.FileItem>();
        // moveToNext advances from the cursor's current position, so rows before that position are
        // skipped. A cursor still at its start yields all rows, and an empty one yields an empty
        // list. The cursor is not closed here.
        while (cursor.moveToNext()) {
            // A new FileItem for each row; any field left unset below keeps whatever FileItem's
            // constructor gives it.
            final com.cybezo.model.item.FileItem block = new com.cybezo.model.item.FileItem();
                    block.setExtension_category(cursor.getString(extension_category__index));
                    block.setPreview_category(cursor.getString(preview_category__index));
                    block.setFile_version_key(cursor.getString(file_version_key__index));
                    // Non-zero reads as true, so the 1 written by bindStatement comes back as true
                    // and 0 as false.
                    block.setSmall_thumbnail_generated(cursor.getInt(small_thumbnail_generated__index) != 0);
                    block.setMedian_thumbnail_generated(cursor.getInt(median_thumbnail_generated__index) != 0);
                    block.set_deleted(cursor.getInt(is_deleted__index) != 0);
                    // int and long columns are read with getInt and getLong, matching the Java
                    // type each had when it was bound.
                    block.setComments_count(cursor.getInt(comments_count__index));
                    block.is_dynamic_preview_category = cursor.getInt(is_dynamic_preview_category__index) != 0;
                    block.unlockPermit = cursor.getInt(unlockPermit__index) != 0;
                    block.lockEnable = cursor.getInt(lockEnable__index) != 0;
                    block.version = cursor.getLong(version__index);
                    block.detect_status = cursor.getString(detect_status__index);
                    block.id = cursor.getLong(id__index);
                    block.parent_folder_id = cursor.getLong(parent_folder_id__index);
                    block.type = cursor.getString(type__index);
                    block.name = cursor.getString(name__index);
                    block.size = cursor.getLong(size__index);
                    block.created_at = cursor.getLong(created_at__index);
                    block.modified_at = cursor.getLong(modified_at__index);
            // Converted columns are decoded only when they are not NULL. For a NULL column the
            // field keeps its value from the new FileItem, and the converter is never handed a
            // NULL column value.
            if (!cursor.isNull(permissions__index)) {
                    block.permissions = __permissions_StringArrayConverter.convertToValue(cursor.getString(permissions__index));
            }
                    block.description = cursor.getString(description__index);
                    block.is_frequently_used = cursor.getInt(is_frequently_used__index) != 0;
                    block.user_id = cursor.getLong(user_id__index);
            if (!cursor.isNull(lock_user__index)) {
                    block.lock_user = __lock_user_SerializableConverter.convertToValue(cursor.getString(lock_user__index));
            }
                    block.locked = cursor.getInt(locked__index) != 0;
            if (!cursor.isNull(tags__index)) {
                    block.tags = __tags_SerializableListConverter.convertToValue(cursor.getString(tags__index));
            }
                    block.in_trash = cursor.getInt(in_trash__index) != 0;
                    block.deleted_at = cursor.getLong(deleted_at__index);
            if (!cursor.isNull(owned_by__index)) {
                    block.owned_by = __owned_by_SerializableConverter.convertToValue(cursor.getString(owned_by__index));
            }
                    block.is_share_disabled = cursor.getInt(is_share_disabled__index) != 0;
                    block.is_share_link_public_access_disabled = cursor.getInt(is_share_link_public_access_disabled__index) != 0;
                    block.is_share_link_download_disabled = cursor.getInt(is_share_link_download_disabled__index) != 0;
                    block.is_need_behavior_review = cursor.getInt(is_need_behavior_review__index) != 0;
                    block.is_encrypted = cursor.getInt(is_encrypted__index) != 0;
            if (!cursor.isNull(path__index)) {
                    block.path = __path_SerializableListConverter.convertToValue(cursor.getString(path__index));
            }
            if (!cursor.isNull(full_space__index)) {
                    block.full_space = __full_space_SerializableConverter.convertToValue(cursor.getString(full_space__index));
            }
                    // space and spaceType go through setters, while most fields in this loop are
                    // assigned directly.
                    block.setSpace(cursor.getString(space__index));
                    block.is_follow = cursor.getInt(is_follow__index) != 0;
                    // Restores the isNewInsert flag stored at bind position 39.
                    block.setNewInsert(cursor.getInt(isNewInsert__index) != 0);
            if (!cursor.isNull(department__index)) {
                    block.department = __department_SerializableConverter.convertToValue(cursor.getString(department__index));
            }
                    block.setSpaceType(cursor.getString(spaceType__index));
                    // recent_time comes back as the raw long that was bound at position 42.
                    block.recent_time = cursor.getLong(recent_time__index);
            if (!cursor.isNull(path_for_collab__index)) {
                    block.path_for_collab = __path_for_collab_SerializableListConverter.convertToValue(cursor.getString(path_for_collab__index));
            }
                    block.department_id = cursor.getLong(department_id__index);
                    block.is_share_management = cursor.getInt(is_share_management__index) != 0;
                    block.is_share_default_public_access_disabled = cursor.getInt(is_share_default_public_access_disabled__index) != 0;
                    block.is_share_default_download_disabled = cursor.getInt(is_share_default_download_disabled__index) != 0;
                    block.is_share_force_op_limit_switch = cursor.getInt(is_share_force_op_limit_switch__index) != 0;
                    block.share_default_preview_limit = cursor.getInt(share_default_preview_limit__index);
                    block.share_default_download_limit = cursor.getInt(share_default_download_limit__index);
                    block.share_max_preview_limit = cursor.getInt(share_max_preview_limit__index);
                    block.share_max_download_limit = cursor.getInt(share_max_download_limit__index);
                    block.share_default_due_time = cursor.getLong(share_default_due_time__index);
                    block.is_share_force_passwd_switch = cursor.getInt(is_share_force_passwd_switch__index) != 0;
                    block.is_share_watermark_creator_account = cursor.getInt(is_share_watermark_creator_account__index) != 0;
                    block.is_share_watermark_customize_content_switch = cursor.getInt(is_share_watermark_customize_content_switch__index) != 0;
                    // Unlike the converted columns, plain text columns such as this one are read
                    // without an isNull check.
                    block.share_watermark_customize_content = cursor.getString(share_watermark_customize_content__index);
                    block.is_online_collab_edit_enable = cursor.getInt(is_online_collab_edit_enable__index) != 0;
            list.add(block);
        }
        // An ArrayList, empty when no rows remain, and never null.
        return list;
    }

    @Override
    protected java.lang.String getCreateTableSql() {
        // Column types follow getTableProperties: boolean becomes INTEGER, int becomes INT, long
        // becomes BIGINT, and String and converted objects become TEXT. SQLite gives INTEGER, INT
        // and BIGINT the same integer affinity. IF NOT EXISTS makes repeated calls harmless, but
        // it also means a change here never reaches a table that already exists.
        return "CREATE TABLE IF NOT EXISTS 'FileItem' ('extension_category' TEXT,'preview_category' TEXT,'file_version_key' TEXT,'small_thumbnail_generated' INTEGER,'median_thumbnail_generated' INTEGER,'is_deleted' INTEGER,'comments_count' INT,'is_dynamic_preview_category' INTEGER,'unlockPermit' INTEGER,'lockEnable' INTEGER,'version' BIGINT,'detect_status' TEXT,'id' BIGINT PRIMARY KEY,'parent_folder_id' BIGINT,'type' TEXT,'name' TEXT,'size' BIGINT,'created_at' BIGINT,'modified_at' BIGINT,'permissions' TEXT,'description' TEXT,'is_frequently_used' INTEGER,'user_id' BIGINT,'lock_user' TEXT,'locked' INTEGER,'tags' TEXT,'in_trash' INTEGER,'deleted_at' BIGINT,'owned_by' TEXT,'is_share_disabled' INTEGER,'is_share_link_public_access_disabled' INTEGER,'is_share_link_download_disabled' INTEGER,'is_need_behavior_review' INTEGER,'is_encrypted' INTEGER,'path' TEXT,'full_space' TEXT,'space' TEXT,'is_follow' INTEGER,'isNewInsert' INTEGER,'department' TEXT,'spaceType' TEXT,'recent_time' BIGINT,'path_for_collab' TEXT,'department_id' BIGINT,'is_share_management' INTEGER,'is_share_default_public_access_disabled' INTEGER,'is_share_default_download_disabled' INTEGER,'is_share_force_op_limit_switch' INTEGER,'share_default_preview_limit' INT,'share_default_download_limit' INT,'share_max_preview_limit' INT,'share_max_download_limit' INT,'share_default_due_time' BIGINT,'is_share_force_passwd_switch' INTEGER,'is_share_watermark_creator_account' INTEGER,'is_share_watermark_customize_content_switch' INTEGER,'share_watermark_customize_content' TEXT,'is_online_collab_edit_enable' INTEGER);";
    }

    @Override
    protected java.lang.String getInsertSql() {
        // Lists 58 columns and 58 placeholders in the same order as bindStatement's positions. OR
        // REPLACE makes a row with an existing id replace the old row, which is how
        // replaceInternal replaces items.
        return "INSERT OR REPLACE INTO `FileItem`(`extension_category`,`preview_category`,`file_version_key`,`small_thumbnail_generated`,`median_thumbnail_generated`,`is_deleted`,`comments_count`,`is_dynamic_preview_category`,`unlockPermit`,`lockEnable`,`version`,`detect_status`,`id`,`parent_folder_id`,`type`,`name`,`size`,`created_at`,`modified_at`,`permissions`,`description`,`is_frequently_used`,`user_id`,`lock_user`,`locked`,`tags`,`in_trash`,`deleted_at`,`owned_by`,`is_share_disabled`,`is_share_link_public_access_disabled`,`is_share_link_download_disabled`,`is_need_behavior_review`,`is_encrypted`,`path`,`full_space`,`space`,`is_follow`,`isNewInsert`,`department`,`spaceType`,`recent_time`,`path_for_collab`,`department_id`,`is_share_management`,`is_share_default_public_access_disabled`,`is_share_default_download_disabled`,`is_share_force_op_limit_switch`,`share_default_preview_limit`,`share_default_download_limit`,`share_max_preview_limit`,`share_max_download_limit`,`share_default_due_time`,`is_share_force_passwd_switch`,`is_share_watermark_creator_account`,`is_share_watermark_customize_content_switch`,`share_watermark_customize_content`,`is_online_collab_edit_enable`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Must name the column flagged true in getTableProperties and declared PRIMARY KEY in
     * getCreateTableSql.
     */
    @Override
    public java.lang.String getPrimaryKeyName() {
        return "id";
    }

    /**
     * Must match the table named in getCreateTableSql and getInsertSql.
     */
    @Override
    public java.lang.String getTableName() {
        return "FileItem";
    }

    }
