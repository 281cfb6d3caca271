package com.cybezo.model.process.review;

import java.util.List;

/**
 * A review step that has been reached: its reviewers with their actions, and the step's overall
 * action (0 untreated, 1 pass, 2 reject, 3 back). return_review_info is the step that sent the
 * review back here, if any. Steps are equal when their ids are.
 */
public class ReviewNodeInfo extends BaseReviewNode {
    private static final long serialVersionUID = 2125616262745302924L;
    public long id;
    public int action;
    public boolean is_complete;
    public List<ReviewActor> review_users;
    public ReviewNodeInfo return_review_info;

    /**
     * A reached step is the same step wherever it is read: the review's recent_review_info is
     * looked up in its process_definition_history.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ReviewNodeInfo && ((ReviewNodeInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
