package com.cybezo.file.comments;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.file.R;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

/**
 * What every comment page shares: picking the people to mention and telling the user what went
 * wrong with a sent comment.
 */
public class CommentPresenter extends BaseEventPresenter {
    /**
     * Request code of the people picker opened by selectAtUsers.
     */
    public static final int REQUEST_AT_USERS = 203;

    public CommentPresenter(BasePageInterface page) {
        super(page);
    }

    /**
     * Opens the picker of the people taking part in review reviewId; the picked people come back
     * to the activity's onActivityResult with REQUEST_AT_USERS.
     */
    public void selectAtUsers(Activity activity, long reviewId) {
        ARouter.getInstance().build("/contacts/activity/ApprovalAtSelectActivity")
                .withLong("review_id", reviewId)
                .withTransition(R.anim.slide_bottom_in, R.anim.anim_activity_no_change)
                .navigation(activity, REQUEST_AT_USERS);
    }

    /**
     * Whether this presenter took the result; here none is, subclasses take their own.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * The comment was sent, but the mentioned receivers and groups listed here may not see the
     * item and got no notice; tells the user who they are. Nothing is shown when both are empty.
     */
    public void showAccessException(List<User> receivers, List<Group> groups) {
        List<String> names = new ArrayList<>();
        if (receivers != null) {
            for (User user : receivers) {
                if (user != null && !TextUtils.isEmpty(user.getName())) {
                    names.add(user.getName());
                }
            }
        }
        if (groups != null) {
            for (Group group : groups) {
                if (group != null && !TextUtils.isEmpty(group.getName())) {
                    names.add(group.getName());
                }
            }
        }
        if (names.isEmpty()) {
            return;
        }
        showDialog(true, null, getStringRes(R.string.comment_receivers_no_access, TextUtils.join("、", names)));
    }

    /**
     * A comment could not be sent: the server's reason is shown under a "send failed" title; an
     * error without a reason goes to the page's usual error handling.
     */
    public void handleSendCommentError(NetworkException e) {
        if (TextUtils.isEmpty(e.getMessage())) {
            handleError(e);
            return;
        }
        showDialog(true, getStringRes(R.string.send_failed), e.getMessage());
    }
}
