/*
 * Keeps one lazily created, shared service for cached user details, whose lookups go through the
 * base class's DAO by key.
 */
package com.cybezo.model.coredata;

import com.cybezo.model.user.UserDetail;

/**
 * The cached detail pages of users, by user id.
 */
public class UserDetailService extends CoreDataBaseService<UserDetail> {
    private static UserDetailService instance;

    protected UserDetailService() {
    }

    public synchronized static UserDetailService getInstance() {
        if (instance == null) {
            instance = new UserDetailService();
        }
        return instance;
    }

    public UserDetail queryById(long userId) {
        // The user id serves as the row key.
        return coreDao().queryByKey(userId);
    }
}
