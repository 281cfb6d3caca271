/*
 * Models a base user that can be bookmarked and forbidden and is persisted with id as its primary
 * key. Identity rests on id alone: equals compares ids, and hashCode folds the 64-bit id into an
 * int. The bookmark interfaces map onto existing fields, so marking a user sets is_frequently_used
 * and the item id is the user id. Fields marked @Ignore are kept out of storage.
 */
package com.cybezo.model.user;

import com.zenverel.annotation.Ignore;
import com.zenverel.annotation.PrimaryKey;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.bookmark.IBookMarkForbiddenBean;

import java.io.Serializable;

/**
 * 通用用户信息
 */

public class User implements IBookMarkBean, IBookMarkForbiddenBean,Serializable {
    private static final long serialVersionUID = 4415328547557176141L;
    @PrimaryKey
    protected long id;
    protected String name;
    /**
     * Starts at bussinessCode (-100) rather than 0, a value that Contact.isPersonal_user treats as
     * never set. The forward reference compiles because bussinessCode is a compile-time constant.
     */
    protected long enterprise_id=bussinessCode;
    protected boolean is_group;
    protected String login;
    protected String profile_pic_key;
    protected String name_first_letter;
    protected String login_type;
    protected String email;
    protected String phone;
    private int folder_count;
    private boolean is_frequently_used;
    @Ignore
    public String hightlight_name;
    @Ignore
    public String ip;
    @Ignore
    public String city;
    private boolean is_forbidden;

    public static final String USER_TYPE_PERSONAL = "personal_user";


    @Override
    public boolean isForbidden() {
        return is_forbidden;
    }

    public User() {
        super();
    }

    /**
     * Copies field by field and leaves hightlight_name out. String fields end up sharing the same
     * immutable String objects as the source.
     */
    public User(User at) {
        this.id = at.id;
        this.name = at.name;
        this.enterprise_id = at.enterprise_id;
        this.is_group = at.is_group;
        this.login = at.login;
        this.profile_pic_key = at.profile_pic_key;
        this.name_first_letter = at.name_first_letter;
        this.login_type = at.login_type;
        this.email = at.email;
        this.phone = at.phone;
        this.folder_count = at.folder_count;
        this.is_frequently_used = at.is_frequently_used;
        this.ip = at.ip;
        this.city = at.city;
        this.is_forbidden = at.is_forbidden;
    }

    /**
     * Calling equals on the constant means a null login_type gives false rather than an exception.
     */
    public boolean isLoginByEmail() {
        return LOGINTYPE_EMAIL.equals(login_type);
    }

    public boolean isLoginByPhone() {
        return LOGINTYPE_PHONE.equals(login_type);
    }

    /**
     * An id of 0 counts as a guest, so the pseudo-contacts from Contact.atEveryOne also read as
     * guests.
     */
    public boolean isGuestUser() {
        return id == 0;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getEnterprise_id() {
        return enterprise_id;
    }

    public boolean is_group() {
        return is_group;
    }

    public String getLogin() {
        return login;
    }

    public String getProfile_pic_key() {
        return profile_pic_key;
    }

    public String getName_first_letter() {
        return name_first_letter;
    }

    public String getLogin_type() {
        return login_type;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public int getFolder_count() {
        return folder_count;
    }

    public boolean is_frequently_used() {
        return is_frequently_used;
    }

    public String getIp() {
        return ip;
    }

    public String getCity() {
        return city;
    }

    public boolean is_forbidden() {
        return is_forbidden;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnterprise_id(long enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public void set_group(boolean is_group) {
        this.is_group = is_group;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setProfile_pic_key(String profile_pic_key) {
        this.profile_pic_key = profile_pic_key;
    }

    public void setName_first_letter(String name_first_letter) {
        this.name_first_letter = name_first_letter;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFolder_count(int folder_count) {
        this.folder_count = folder_count;
    }

    public void set_frequently_used(boolean is_frequently_used) {
        this.is_frequently_used = is_frequently_used;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void set_forbidden(boolean is_forbidden) {
        this.is_forbidden = is_forbidden;
    }

    /**
     * 用户初始化
     */
    public static final long bussinessCode = -100;

    /**
     * 登录类型:email/phone
     */
    public static final String LOGINTYPE_EMAIL = "email";
    public static final String LOGINTYPE_PHONE = "phone";


    @Override
    public boolean equals(Object obj) {
        // Ignores every field except id. For example, a User and a Contact that both have id 7
        // compare equal from this side.
        if (obj != null && obj instanceof User && ((User) obj).id == id) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the long into an int by XORing its high and low 32 bits, the same result
        // Long.hashCode gives, so equal ids give equal hashes.
        return (int) (id ^ (id >>> 32));
    }


    @Override
    public long getItemId() {
        return id;
    }

    @Override
    public BookMarkType getBookMarkType() {
        return BookMarkType.user;
    }

    @Override
    public void setMarked(boolean isBookMarked) {
        is_frequently_used = isBookMarked;
    }

}
