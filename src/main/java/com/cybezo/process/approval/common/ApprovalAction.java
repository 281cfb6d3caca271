package com.cybezo.process.approval.common;

/**
 * What an approver did on the approval step. value is the server's "action" code of the step,
 * the same code sent to review/submit (see ApprovalUtils.toApprovalAction).
 */
public enum ApprovalAction {
    Untreated(0),
    Pass(1),
    Reject(2);

    public final int value;

    ApprovalAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
