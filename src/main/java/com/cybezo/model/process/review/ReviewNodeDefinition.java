package com.cybezo.model.process.review;

import com.cybezo.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A planned review step that has not been reached yet: who is to act, and how (type 1 commit,
 * 2 single review, 3 review by several).
 */
public class ReviewNodeDefinition extends BaseReviewNode {
    private static final long serialVersionUID = 8969521405702853281L;
    public List<User> users;

    public ReviewNodeDefinition() {
    }

    public ReviewNodeDefinition(int type, List<? extends User> users) {
        this.type = type;
        this.users = users != null ? new ArrayList<User>(users) : new ArrayList<User>();
    }
}
