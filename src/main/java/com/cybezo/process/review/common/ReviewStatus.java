package com.cybezo.process.review.common;

/**
 * The state of a review process as ReviewUtils.getReviewStatus works it out.
 */
public enum ReviewStatus {
    Reviewing,
    Passed,
    Rejected,
    Back,
    Closed,
    Invalid
}
