package com.cybezo.model.process.approval;

import com.cybezo.model.user.User;

import java.io.Serializable;

/**
 * An approver of one approval step: action 0 untreated, 1 pass, 2 reject. finished is when he
 * acted, in seconds, 0 while pending.
 */
public class ApprovalActor implements Serializable {
    private static final long serialVersionUID = 6226233616452063637L;
    public User user;
    public int action;
    public long finished;
}
