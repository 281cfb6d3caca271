/*
 * Extends the contact detail with department visibility, a root department stored as a serialized
 * String, and deletion flags, and can absorb data from a Contact. updateByContact either
 * overwrites fields from the contact or, with override false, merges in only the values the
 * contact actually carries.
 */
package com.cybezo.model.user;

import android.text.TextUtils;

import com.zenverel.annotation.Convert;
import com.zenverel.annotation.Entity;
import com.zenverel.core.converter.SerializableConverter;
import com.cybezo.model.department.Department;

@Entity
public class UserDetail extends ContactDetail {

    private static final long serialVersionUID = -3861409104926289875L;
    protected boolean department_visible;
    /**
     * Stored as a String column through SerializableConverter, so Department must remain
     * serializable.
     */
    @Convert(converter= SerializableConverter.class, dbType=String.class)
    protected Department root_department;
    protected boolean delete_allowed;
    protected boolean is_deleted;

    public void updateByContact(Contact contact) {
        updateByContact(contact,true);
    }

    /**
     * A null contact is ignored. With override false, strings are copied only when
     * TextUtils.isEmpty is false, and enterprise_id only when it is positive, so a contact with
     * the default -100 leaves the current value in place.
     */
    public void updateByContact(Contact contact, boolean override) {
        if (contact == null) {
            return;
        }
        if (override || !TextUtils.isEmpty(contact.getName())) {
            setName(contact.getName());
        }
        if (override || !TextUtils.isEmpty(contact.getLogin())) {
            setLogin(contact.getLogin());
        }
        if (override || !TextUtils.isEmpty(contact.getPhone())) {
            setPhone(contact.getPhone());
        }
        // A null total comes back as "0", so this branch copies it even when override is false.
        if (override || !TextUtils.isEmpty(contact.getSpace_total())) {
            setSpace_total(contact.getSpace_total());
        }
        if (override || !TextUtils.isEmpty(contact.getSpace_used())) {
            setSpace_used(contact.getSpace_used());
        }
        if (override || contact.getEnterprise_id() > 0) {
            setEnterprise_id(contact.getEnterprise_id());
        }
        if (override || !TextUtils.isEmpty(contact.getName_first_letter())) {
            setName_first_letter(contact.getName_first_letter());
        }
        if (override || !TextUtils.isEmpty(contact.getProfile_pic_key())) {
            setProfile_pic_key(contact.getProfile_pic_key());
        }
        if (override || !TextUtils.isEmpty(contact.getCompany_name())) {
            setCompany_name(contact.getCompany_name());
        }
        // Copied unconditionally, since these primitives have no empty value to skip.
        set_active(contact.is_active());
        setTrash_period(contact.getTrash_period());
        // Without override, only a true value is copied, so the merge can set this flag but never
        // clear it.
        if (override || contact.is_phone_public()) {
            set_phone_public(contact.is_phone_public());
        }
    }

    /**
     * get,set部分
     */

    public boolean isDepartment_visible() {
        return department_visible;
    }

    public Department getRoot_department() {
        return root_department;
    }

    public boolean isDelete_allowed() {
        return delete_allowed;
    }

    public boolean is_deleted() {
        return is_deleted;
    }

    public void setDepartment_visible(boolean department_visible) {
        this.department_visible = department_visible;
    }

    public void setRoot_department(Department root_department) {
        this.root_department = root_department;
    }

    public void setDelete_allowed(boolean delete_allowed) {
        this.delete_allowed = delete_allowed;
    }

    public void set_deleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }
}
