package com.cybezo.model.user;

/**
 * The detailed form of a contact, as the server sends it for the signed-in account and for a
 * colleague's detail page. It adds the account's role and usage figures to Contact.
 */
public class ContactDetail extends Contact {
    private static final long serialVersionUID = -2270871312427413045L;
    /**
     * "admin" for enterprise administrators.
     */
    public String user_group;
    protected boolean is_demo_user;
    /**
     * Bytes in use, the numeric twin of space_used.
     */
    protected long used_space;
    /**
     * Number of share conversations the user has taken part in.
     */
    public int dew_share_conversation_total;

    public String getUser_group() {
        return user_group;
    }

    public void setUser_group(String user_group) {
        this.user_group = user_group;
    }

    public boolean is_demo_user() {
        return is_demo_user;
    }

    public void set_demo_user(boolean is_demo_user) {
        this.is_demo_user = is_demo_user;
    }

    public long getUsed_space() {
        return used_space;
    }

    public void setUsed_space(long used_space) {
        this.used_space = used_space;
    }
}
