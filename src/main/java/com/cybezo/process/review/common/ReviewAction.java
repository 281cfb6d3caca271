package com.cybezo.process.review.common;

/**
 * What a reviewer did on a review node. value is the code the server uses both in a node's
 * "action" field and in the action sent to review/submit (see ReviewUtils.toReviewAction).
 */
public enum ReviewAction {
    Untreated(0),
    Pass(1),
    Reject(2),
    Back(3);

    public final int value;

    ReviewAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
