package com.cybezo.process.approval.common;

/**
 * The state of an approval as ApprovalUtils.getStatus works it out.
 */
public enum ApprovalStatus {
    Reviewing,
    Passed,
    Rejected,
    Closed,
    Invalid
}
