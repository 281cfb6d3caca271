/*
 * Persists one bookmark pointing at a file, folder, department, enterprise, user or a collab/own
 * group, with the kind stored as the type's name string in item_type. The constructors stamp an
 * id, an unpinned state and a creation time in seconds, and the count constructor attaches a
 * collab or own Data. Data, Enterprise and User values go through SerializableConverter into
 * string columns, while the target item lives only in memory behind the file and folder accessors.
 * setMarked picks whichever target is present, and isForbidden decides by the stored type.
 */
package com.cybezo.model.bookmark;

import com.zenverel.annotation.Convert;
import com.zenverel.annotation.Entity;
import com.zenverel.annotation.Ignore;
import com.zenverel.annotation.PrimaryKey;
import com.zenverel.annotation.Relation;
import com.zenverel.core.converter.SerializableConverter;
import com.cybezo.model.Enterprise;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.json.JSONIgnore;
import com.cybezo.model.user.User;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Entity
public class BookMarkItem implements IBookMarkBean, IBookMarkForbiddenBean, Serializable {

    @PrimaryKey
    long id;
    long item_id;
    String item_type;
    /**
     * Any value above zero means pinned, as isTop reads it; new bookmarks start at 0.
     */
    long top;
    /**
     * Seconds since the epoch, not milliseconds.
     */
    long created_at;
    @Convert(converter = SerializableConverter.class, dbType = String.class)
    BookMarkItem.Data collab;
    @Convert(converter = SerializableConverter.class, dbType = String.class)
    BookMarkItem.Data own;
    @Convert(converter = SerializableConverter.class, dbType = String.class)
    Enterprise enterprise;
    @Convert(converter = SerializableConverter.class, dbType = String.class)
    User user;
    @Relation
    Department department;
    /**
     * Not persisted; getFileItem, getFolderItem and both item setters all go through this one
     * field, so setting a folder replaces a file.
     */
    @Ignore
    BaseItem item;
    String item_name;
    /**
     * getFileItem and setFileItem read and write item, not this field.
     */
    @Relation
    @JSONIgnore
    private FileItem fileItem;

    public FileItem getFileItem() {
        if (item instanceof FileItem)
            return (FileItem) item;
        return null;
    }

    public FolderItem getFolderItem() {
        if (item instanceof FolderItem)
            return (FolderItem) item;
        return null;
    }

    public void setFileItem(FileItem fileItem) {
        this.item = fileItem;
    }

    public void setFolderItem(FolderItem folderItem) {
        this.item = folderItem;
    }

    @Relation
    @JSONIgnore
    private FolderItem folderItem;

    public BookMarkItem() {
        // The id is this instance's hashCode widened to long until setId replaces it.
        setId(this.hashCode());
        setTop(0l);
        // Integer division truncates, so 5,999 ms becomes 5 s.
        setCreated_at(System.currentTimeMillis() / 1000);
    }

    public BookMarkItem(BookMarkType bookMarkType) {
        this();
        // Stores the enum name, which getBookMarkType turns back into the constant with valueOf.
        item_type = bookMarkType.name();
    }

    public BookMarkItem(BookMarkType bookMarkType, int item_count) {
        this(bookMarkType);
        // collab gets the collab Data and every other type, not only own, gets the own Data; for
        // example (folder, 3) sets own.item_count to 3.
        if (bookMarkType == BookMarkType.collab)
            setCollab(new Data(item_count));
        else
            setOwn(new Data(item_count));
    }

    public boolean isTop() {
        return top > 0;
    }

    /**
     * True when item_type equals the name of any given type; a null array or no arguments give
     * false.
     */
    public boolean isType(BookMarkType... types) {
        if (types == null)
            return false;
        for (BookMarkType type : types)
            if (type.name().equals(item_type))
                return true;
        return false;
    }

    @Override
    public long getItemId() {
        return item_id;
    }

    @Override
    public BookMarkType getBookMarkType() {
        // Enum.valueOf throws if item_type is null or names no BookMarkType constant.
        return BookMarkType.valueOf(item_type);
    }

    @Override
    public void setMarked(boolean marked) {
        // Only the first non-null target, in the order department, item, enterprise, user, is
        // marked; the rest stay unchanged.
        if (department != null)
            department.setMarked(marked);
        else if (item != null)
            item.setMarked(marked);
        else if (enterprise != null)
            enterprise.setMarked(marked);
        else if (user != null)
            user.setMarked(marked);
    }

    @Override
    public boolean isForbidden() {
        // A missing target counts as forbidden, collab never is, and any type not listed falls
        // through to false.
        BookMarkType type = getBookMarkType();
        switch (type) {
            case collab:
                break;
            case own:
                // own is forbidden only when its Data exists and carries the flag, so a missing
                // Data means allowed.
                return getOwn() != null && getOwn().is_forbidden();
            case file:
            case folder:
                // A file or folder counts as forbidden when no item is loaded or its permissions
                // array is null or empty.
                return getItem() == null || getItem().permissions == null || getItem().permissions.length == 0;
            case department:
                return getDepartment() == null || getDepartment().isForbidden();
            case enterprise:
                return getEnterprise() == null || getEnterprise().isForbidden();
            case user:
                return getUser() == null || getUser().isForbidden();
        }
        return false;
    }

    /**
     * Count and forbidden flag for a collab or own group, serialized whole into one column.
     */
    public static class Data implements Serializable {

        /**
         * Fixed so that Data already stored in serialized form stays readable after the class
         * changes.
         */
        private static final long serialVersionUID = -601769852793775404L;

        public Data(int item_count) {
            this.item_count = item_count;
        }

        /**
         * Gson fills this from either item_count or folder_count in JSON.
         */
        @SerializedName(value = "item_count", alternate = {"folder_count"})
        int item_count;

        public void setItem_count(int item_count) {
            this.item_count = item_count;
        }

        boolean is_forbidden;

        public void set_forbidden(boolean is_forbidden) {
            this.is_forbidden = is_forbidden;
        }

        public int getItem_count() {
            return item_count;
        }

        public boolean is_forbidden() {
            return is_forbidden;
        }

        public Data() {
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItem_id(long item_id) {
        this.item_id = item_id;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public void setTop(long top) {
        this.top = top;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public void setCollab(Data collab) {
        this.collab = collab;
    }

    public void setOwn(Data own) {
        this.own = own;
    }

    public void setEnterprise(Enterprise enterprise) {
        this.enterprise = enterprise;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public void setItem(BaseItem item) {
        this.item = item;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public long getId() {
        return id;
    }

    public long getItem_id() {
        return item_id;
    }

    public String getItem_type() {
        return item_type;
    }

    public long getTop() {
        return top;
    }

    public long getCreated_at() {
        return created_at;
    }

    public Data getCollab() {
        return collab;
    }

    public Data getOwn() {
        return own;
    }

    public Enterprise getEnterprise() {
        return enterprise;
    }

    public User getUser() {
        return user;
    }

    public Department getDepartment() {
        return department;
    }

    public BaseItem getItem() {
        return item;
    }

    public String getItem_name() {
        return item_name;
    }
}
