package com.cybezo.model.process.approval;

import java.io.Serializable;
import java.util.List;

/**
 * A step of an approval: step 1 is the request itself, step 2 the approvers. action is the step's
 * outcome (0 untreated, 1 pass, 2 reject).
 */
public class ApprovalNodeInfo implements Serializable {
    private static final long serialVersionUID = 4405180574357062040L;
    public long id;
    public int definition_sort;
    public int type;
    public int action;
    public List<ApprovalActor> review_users;
}
