package com.cybezo.model.process.review;

import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A reviewer of one review step and what he did: action 0 untreated, 1 pass, 2 reject, 3 back.
 * finished is when he acted, in seconds, 0 while pending.
 */
public class ReviewActor implements Serializable {
    private static final long serialVersionUID = -6905592853722745135L;
    public User user;
    public int action;
    public boolean is_complete;
    public long finished;

    /**
     * The reviewers of a step not reached yet: each one untreated, with no finish time.
     */
    public static List<ReviewActor> from(List<? extends User> users) {
        List<ReviewActor> actors = new ArrayList<>();
        if (users != null) {
            for (User user : users) {
                ReviewActor actor = new ReviewActor();
                actor.user = user;
                actors.add(actor);
            }
        }
        return actors;
    }
}
