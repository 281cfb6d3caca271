package com.cybezo.file.comments;

import android.support.annotation.Nullable;

import com.cybezo.model.user.User;

import java.util.List;

/**
 * A page where comments are written.
 */
public interface ICommentView {
    /**
     * The people picked to be mentioned in the comment being written.
     */
    void showShareUsers(@Nullable List<User> users);
}
