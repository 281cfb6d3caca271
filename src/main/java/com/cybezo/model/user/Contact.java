/*
 * Models a persisted contact that adds storage figures, company and type data, display flags and a
 * department list to the base user. Equality and hashing use both id and is_group, and the hash is
 * cached after its first use. isPersonal_user reads enterprise_id, which starts at the user
 * default of -100, and falls back to current_user_type while it still holds that default.
 */
package com.cybezo.model.user;

import com.zenverel.annotation.Convert;
import com.zenverel.annotation.Entity;
import com.zenverel.annotation.Ignore;
import com.zenverel.core.converter.SerializableListConverter;
import com.cybezo.ext.utils.CalUtils;
import com.cybezo.model.department.Department;

import java.util.List;

/**
 * 通用Contact信息
 */
@Entity
public class Contact extends User {

    private static final long serialVersionUID = 5732310836727695126L;
    private String space_total;
    private String space_used;
    private boolean is_active;
    protected int user_count;
    private int trash_period;
    public String company_name;
    private String current_user_type;
    /**
     * Defaults to true, so a contact whose flag is never set reads as public.
     */
    private boolean is_phone_public=true;
    protected boolean is_frequently_used_user;
    private String full_name_pinyin;
    /**
     * Stored in one String column through SerializableListConverter.
     */
    @Convert(converter= SerializableListConverter.class, dbType=String.class)
    protected List<Department> departments;
    @Ignore
    private volatile int hashCode = 0;

    public Contact() {
        super();
    }

    public Contact(User user) {
        super(user);
    }

    /**
     * Unboxes id, so passing null throws NullPointerException.
     */
    public Contact(Long id) {
        super();
        this.id = id;
    }

    public Contact(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns a pseudo-contact with id 0 and the given label as its name, so isGuestUser is true
     * for it.
     */
    public static Contact atEveryOne(String atEveryOne) {
        Contact at = new Contact(0L, atEveryOne);
        return at;
    }

    public String getSpace_total() {
        // Reports a null total as "0", so this getter never returns null.
        return space_total == null ? "0" : space_total;
    }

    public String getSpace_used() {
        return space_used;
    }

    public boolean is_active() {
        return is_active;
    }

    public int getUser_count() {
        return user_count;
    }

    public int getTrash_period() {
        return trash_period;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCurrent_user_type() {
        return current_user_type;
    }

    public boolean is_phone_public() {
        return is_phone_public;
    }

    public boolean is_frequently_used_user() {
        return is_frequently_used_user;
    }

    public String getFull_name_pinyin() {
        return full_name_pinyin;
    }

    public void setSpace_total(String space_total) {
        this.space_total = space_total;
    }

    public void setSpace_used(String space_used) {
        this.space_used = space_used;
    }

    public void set_active(boolean is_active) {
        this.is_active = is_active;
    }

    public void setUser_count(int user_count) {
        this.user_count = user_count;
    }

    public void setTrash_period(int trash_period) {
        this.trash_period = trash_period;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCurrent_user_type(String current_user_type) {
        this.current_user_type = current_user_type;
    }

    public void set_phone_public(boolean is_phone_public) {
        this.is_phone_public = is_phone_public;
    }

    public void set_frequently_used_user(boolean is_frequently_used_user) {
        this.is_frequently_used_user = is_frequently_used_user;
    }

    public void setFull_name_pinyin(String full_name_pinyin) {
        this.full_name_pinyin = full_name_pinyin;
    }

    public void setDepartments(List<Department> departments) {
        this.departments = departments;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Contact) {
            Contact contact = (Contact) obj;
            // A group and a person that share an id stay unequal; this test must stay consistent
            // with hashCode.
            return contact.is_group == is_group && id == contact.id;
        }
        return false;
    }

    public boolean isPersonal_user() {
        // -100 is User's initial enterprise_id, so in that case only current_user_type decides.
        // Otherwise any id of 0 or below is personal: 0 gives true and 42 gives false.
        if (enterprise_id == -100) {
            return current_user_type != null && User.USER_TYPE_PERSONAL.equals(current_user_type);
        } else {
            return enterprise_id <= 0;
        }
    }

    @Override
    public int hashCode() {
        // Computed once from id and is_group, so changing either afterwards leaves the cache
        // stale. A computed result of 0 matches the empty cache, so it is recomputed on every
        // call.
        if (hashCode == 0) {
            int result = 17;
            result = 31 * result + CalUtils.hashLong(id);
            result = 31 * result + CalUtils.hashBoolean(is_group);
            hashCode = result;
        }
        return hashCode;
    }
}
