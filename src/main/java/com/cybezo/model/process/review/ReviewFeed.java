package com.cybezo.model.process.review;

import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.List;

/**
 * An entry of a review's history. action: 1 started, 2 visitors changed, 3/5/6 passed or
 * rejected, 4 recommitted, 7 sent back. created_at is in seconds.
 */
public class ReviewFeed implements Serializable {
    private static final long serialVersionUID = 3612331905633622521L;
    public long id;
    public int action;
    public long created_at;
    public User user;
    /**
     * The files, title and remark of a start or recommit.
     */
    public ReviewInfo review_info;
    /**
     * The step a review was sent back to.
     */
    public ReviewNodeDefinition target_info;
    /**
     * The visitors added and removed.
     */
    public VisitorInfo visitor_info;

    public static class ReviewInfo implements Serializable {
        private static final long serialVersionUID = 6566306045519062045L;
        public String name;
        public String description;
        public List<ReviewFileItem> items;
        /**
         * The steps were changed with this commit.
         */
        public boolean definition_update;
    }

    public static class VisitorInfo implements Serializable {
        private static final long serialVersionUID = -2787155577294327337L;
        public List<Contact> add_visitors;
        public List<Contact> delete_visitors;
    }
}
