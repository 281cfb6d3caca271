package com.cybezo.review.view;

import com.cybezo.base.framework.mvp.ViewInterface;
import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.User;

import java.util.List;

/**
 * The page where a comment on a review is written: it learns when sending starts and ends, gets
 * the sent comment and the people picked to be mentioned.
 */
public interface IReviewCommentView extends ViewInterface {

    void onOperationStart();

    void onOperationEnd();

    /**
     * The comment was sent; null when the server kept it back.
     */
    void onCommentSent(Comment comment);

    void showComments(DataTypes.ReviewInfoBundle bundle, List<Comment> comments);

    void updateComment(Comment comment);

    /**
     * The people picked to be mentioned ("@").
     */
    void onAtUsersSelected(List<User> users);
}
