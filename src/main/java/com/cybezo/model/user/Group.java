package com.cybezo.model.user;

/**
 * A user group of the enterprise. It travels wherever a user can (collaborators, share targets,
 * feed actors), so it is a User whose is_group is set.
 */
public class Group extends User {
    private static final long serialVersionUID = -7957004883564633140L;
    protected int user_count;

    public Group() {
        is_group = true;
    }

    public int getUser_count() {
        return user_count;
    }

    public void setUser_count(int user_count) {
        this.user_count = user_count;
    }
}
