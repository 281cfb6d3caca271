package com.cybezo.model.bookmark;

/**
 * A bookmark target that may have become unreachable to the current user.
 */
public interface IBookMarkForbiddenBean {
    boolean isForbidden();
}
