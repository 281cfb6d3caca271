package com.cybezo.review;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.R;
import com.cybezo.api.ReviewApi;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.base.widget.addmember.EditMemberPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.User;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.review.view.IReviewCommentView;

import java.util.List;

/**
 * Comments on a review: sends a comment (text, or a voice recording with its length) to
 * review_comment/create, and lets the user pick the people to mention among those who take part
 * in the review.
 */
public class ReviewCommentPresenter extends BaseEventPresenter {
    /**
     * Request code of the people picker.
     */
    public static final int REQUEST_AT_USERS = 203;

    private final IReviewCommentView view;

    public ReviewCommentPresenter(BasePageInterface page, IReviewCommentView view) {
        super(page);
        this.view = view;
    }

    /**
     * Opens the picker of the people of review reviewId; the result comes to onActivityResult.
     */
    public void selectAtUsers(Activity activity, long reviewId) {
        ARouter.getInstance().build("/contacts/activity/ApprovalAtSelectActivity")
                .withLong("review_id", reviewId)
                .withTransition(R.anim.slide_bottom_in, R.anim.anim_activity_no_change)
                .navigation(activity, REQUEST_AT_USERS);
    }

    /**
     * Sends a comment. voicePath (with voiceLength) makes it a voice comment; null sends text.
     */
    public void sendComment(long reviewId, String content, String voicePath, long voiceLength) {
        view.onOperationStart();
        NetEngine.request(ReviewApi.createCommentWithVoice(reviewId, content, voicePath, voiceLength)).enqueue(new NetCallBack<DataTypes.CreateCommentResponse>() {
            @Override
            public void onSuccess(DataTypes.CreateCommentResponse response) {
                view.onOperationEnd();
                view.onCommentSent(response != null && response.success ? response : null);
            }

            @Override
            public void onError(Exception e) {
                view.onOperationEnd();
                handleError(e);
            }
        });
    }

    /**
     * Takes the people picked in the picker; other results are not for this presenter.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AT_USERS || resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        List<User> users = EditMemberPresenter.getMembers(data.getExtras());
        if (users == null || users.isEmpty()) {
            return false;
        }
        view.onAtUsersSelected(users);
        return true;
    }
}
