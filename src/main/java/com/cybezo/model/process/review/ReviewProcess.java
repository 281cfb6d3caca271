package com.cybezo.model.process.review;

import com.cybezo.model.process.Process;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.List;

/**
 * A review of files: the initiator (user), the review's steps and its visitors, who may follow it
 * without acting.
 */
public class ReviewProcess extends Process {
    private static final long serialVersionUID = -8317047815036356613L;
    public User user;
    public Review review;
    public List<Contact> visitors;

    public static class Review implements Serializable {
        private static final long serialVersionUID = -1290087454120451807L;
        public long id;
        /**
         * The steps in order: reached steps (ReviewNodeInfo) followed by the planned ones
         * (ReviewNodeDefinition).
         */
        public List<BaseReviewNode> process_definition_history;
        /**
         * The step the review stands at, when the server names it.
         */
        public ReviewNodeInfo recent_review_info;
    }
}
