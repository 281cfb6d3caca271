/*
 * Describes one storage space: a Type name string plus, for external or department spaces, the
 * Enterprise, User or Department that owns it. Item count, bookmark id, bookmark type and the
 * marked flag come from whichever owner object is set, in a fixed order per method, and otherwise
 * fall back to the type alone. getNetType maps the local type name to the API value, and getDbType
 * builds a storage key for each owner.
 */
package com.cybezo.model;

import android.text.TextUtils;

import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.Objects;

/**
 * 用于类型转换. 详见enum type . 注意: TYPE定义的类型 与 API定义的类型有出入 , 转换器做必要的转换
 */
public class SpaceType implements IBookMarkBean, Serializable {
    private static final long serialVersionUID = 6818730813021848208L;
    /**
     * Holds a Type constant's name(), not its net value. Because it is a plain string, the String
     * constructor can store values that match no constant.
     */
    public String type;
    public Enterprise enterprise;
    public User user;
    public Department department;
    private boolean isMarked;
    /**
     * Used by getItemCount only when no department, enterprise or user is set.
     */
    private int itemCount;

    public SpaceType() {
    }

    public SpaceType(Type type) {
        this.type = type.name();
    }

    public SpaceType(String type) {
        this.type = type;
    }

    public SpaceType(Enterprise enterprise) {
        this.type = Type.external_space.name();
        this.enterprise = enterprise;
    }

    public SpaceType(User user) {
        this.type = Type.external_space.name();
        this.user = user;
    }

    public SpaceType(Department department) {
        this.type = Type.department_space.name();
        this.department = department;
    }

    /**
     * Enterprise wins over user when both are set; if neither is set, only the type is filled in.
     */
    public SpaceType(DataTypes.ExternalCoactor coactor) {
        this.type = Type.external_space.name();
        if (coactor.enterprise != null) {
            this.enterprise = coactor.enterprise;
        } else if (coactor.user != null) {
            this.user = coactor.user;
        }
    }

    /**
     * The order is department, then enterprise, then user, then the stored itemCount.
     */
    public int getItemCount() {
        int count = itemCount;
        if (department != null) {
            count = department.getDirect_item_count();
        } else if (enterprise != null) {
            count = enterprise.folder_count;
        } else if (user != null) {
            count = user.getFolder_count();
        }
        return count;
    }

    /**
     * Examples: department_space with department id 5 gives "department_space@5"; external_space
     * with enterprise id 7 gives "external_space@enterprise@7"; with no owner the result is the
     * bare type.
     */
    public String getDbType() {
        if (department != null) {
            return type + "@" + department.getId();
        }
        if (enterprise != null) {
            return type + "@" + "enterprise" + "@" + enterprise.id;
        }
        if (user != null) {
            return type + "@" + "user" + "@" + user.getId();
        }
        return type;
    }

    /**
     * Compares type only, so two department spaces for different departments are equal and share a
     * hash bucket; hashCode uses the same field to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SpaceType spaceType = (SpaceType) o;
        return Objects.equals(type, spaceType.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type);
    }

    /**
     * personal_space gives "own" and external_space gives "external_collab". A null or
     * unrecognised type makes valueOf throw, which is caught, and the method returns "".
     */
    public String getNetType() {
        Type t = null;
        try {
            t = Type.valueOf(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (t != null) {
            return t.getNetValue();
        }
        return "";
    }

    /**
     * True when type equals the name of any given constant; an empty type or a null array gives
     * false.
     */
    public boolean isType(Type... t) {
        if (TextUtils.isEmpty(type) || t == null) {
            return false;
        }
        for (Type type : t) {
            if (type.name().equals(this.type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks enterprise, then user, then department, which is a different order from getItemCount;
     * with no owner it returns 0.
     */
    @Override
    public long getItemId() {
        if (enterprise != null) {
            return enterprise.getItemId();
        }
        if (user != null) {
            return user.getItemId();
        }
        if (department != null) {
            return department.getItemId();
        }
        return 0;
    }

    @Override
    public BookMarkType getBookMarkType() {
        if (enterprise != null) {
            return enterprise.getBookMarkType();
        }
        if (user != null) {
            return user.getBookMarkType();
        }
        if (department != null) {
            return department.getBookMarkType();
        }
        // Without an owner, only personal and collab spaces have a bookmark type; every other type
        // returns null.
        if (Type.personal_space.name().equals(type)) {
            return BookMarkType.own;
        }
        if (Type.collab_space.name().equals(type)) {
            return BookMarkType.collab;
        }
        return null;
    }

    /**
     * Records the flag locally and forwards it to the first owner that is set, in enterprise,
     * user, department order; isMarked reads only the local copy.
     */
    @Override
    public void setMarked(boolean marked) {
        isMarked = marked;
        if (enterprise != null) {
            enterprise.setMarked(marked);
            return;
        }
        if (user != null) {
            user.setMarked(marked);
            return;
        }
        if (department != null) {
            department.setMarked(marked);
            return;
        }
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public boolean isMarked() {
        return isMarked;
    }

    /**
     * Constant names are the local identifiers stored in type; netValue is the API's value for the
     * same space.
     */
    public enum Type {
        external_space("external_collab"), department_space("department"), personal_space("own"), collab_space("collab_space"),
        trash_space("trash"), offline_space("offline"), all("all");

        String netValue;

        Type(String netValue) {
            this.netValue = netValue;
        }

        public String getNetValue() {
            return netValue;
        }
    }

}
