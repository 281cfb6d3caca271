/*
 * Adds the colleague channel to the share page: picking recipients and the confirm button that
 * sends them. The current recipients are held in members, which starts from selectedList and is
 * kept across recreation. Each OK pick replaces members entirely, and showMembers then updates the
 * count and sets the confirm button active only while someone is picked. Confirm takes one of
 * three paths through ShareOperatorPresenter. The presenter reports back through the
 * IShareOperatorView callbacks, which either set the activity result and close the page, or just
 * close it.
 */
package com.cybezo.process.share.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.contacts.addcontact.BaseColleagueSelectActivityV2;
import com.cybezo.contacts.addcontact.ColleagueSelectActivity;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.process.share.presenter.ShareOperatorPresenter;
import com.cybezo.process.share.view.IShareOperatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * The "colleague" channel: the link is sent to chosen colleagues and groups of the enterprise,
 * who alone may open it. A new share is created (or its approval asked for when the item needs
 * one); with the edit channel the recipients of the existing share are changed instead. The page
 * returns "process" and, after an edit, "added_actors" and "deleted_actors".
 */
public class ColleagueShareSendFragment extends BaseShareSendFragment implements IShareOperatorView {
    /**
     * Request code of the recipient picker. It is kept apart from 11 and 43, the codes the base
     * class handles.
     */
    private static final int REQUEST_SELECT = 12;

    /**
     * Created in onCreate with this fragment as its view, so the presenter's results come back
     * through the IShareOperatorView methods below.
     */
    private ShareOperatorPresenter sharePresenter;
    /**
     * The recipients as picked now; selectedList keeps those the share started with.
     */
    private ArrayList<User> members = new ArrayList<>();
    private TextView selectTitleView;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharePresenter = new ShareOperatorPresenter(getBaseActivity(), this);
        if (savedInstanceState != null && savedInstanceState.getSerializable("members") != null) {
            // Saved state takes priority over the arguments. On a first start the starting
            // recipients are copied into members, so selectedList stays unchanged for the
            // comparison in saveRecipients.
            members = (ArrayList<User>) savedInstanceState.getSerializable("members");
        } else if (selectedList != null) {
            members.addAll(selectedList);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("members", members);
    }

    private boolean isEditing() {
        // Editing is recognised by channel equalling the localized edit_share_link text, so
        // channel must not be null here.
        return channel.equals(getString(R.string.edit_share_link));
    }

    @Override
    void setupViews(View view) {
        selectTitleView = (TextView) view.findViewById(R.id.tv_select_title);
        view.findViewById(R.id.ll_colleague_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(ColleagueSelectActivity.newIntent(getContext(), members), REQUEST_SELECT);
            }
        });
        showMembers();
        viewHolder.setConfirmText(getString(isEditing() ? R.string.save : R.string.share));
        viewHolder.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no recipients, confirm only shows the select_member hint and sends nothing.
                if (members.isEmpty()) {
                    MessageToast.showTyped(getContext(), getString(R.string.select_member), ToastType.info);
                    return;
                }
                // The message is read from the view before any path runs, so every request carries
                // the text as it is now.
                process.description = viewHolder.getMsg();
                // Edit mode only changes the recipients. Otherwise, an item with
                // is_need_behavior_review asks for approval, and any other item creates the share.
                // Both of these pass the state of the "current version only" box and read
                // process.share_link.item, which must not be null.
                if (isEditing()) {
                    saveRecipients();
                } else if (process.share_link.item.is_need_behavior_review) {
                    sharePresenter.sendApproval(process, userIds(members), groupIds(members), checked);
                } else {
                    sharePresenter.createShareProcess(process, false, userIds(members), groupIds(members), checked);
                }
            }
        });
    }

    private void showMembers() {
        String title = getString(R.string.select_member);
        // For example, three picked recipients show the select_member text followed by " (3)".
        selectTitleView.setText(members.isEmpty() ? title : title + " (" + members.size() + ")");
        viewHolder.setConfirmActive(!members.isEmpty());
    }

    /**
     * Sends who was added and who was removed since the share was opened.
     */
    private void saveRecipients() {
        // Old and new recipients are compared with contains, so User's equals decides who counts
        // as the same person. Starting with A and B and ending with B and C gives C added and A
        // removed. A null selectedList counts every member as added.
        List<User> added = new ArrayList<>();
        for (User member : members) {
            if (selectedList == null || !selectedList.contains(member)) {
                added.add(member);
            }
        }
        List<User> removed = new ArrayList<>();
        if (selectedList != null) {
            for (User old : selectedList) {
                if (!members.contains(old)) {
                    removed.add(old);
                }
            }
        }
        // Removed recipients are sent as one array of ids, users and groups together. Added ones
        // are split into a group array and a user array.
        long[] removedIds = new long[removed.size()];
        for (int i = 0; i < removed.size(); i++) {
            removedIds[i] = removed.get(i).getId();
        }
        // Here the group ids come before the user ids, the reverse of the order used for
        // sendApproval and createShareProcess.
        sharePresenter.editShareProcess(process, groupIds(added), userIds(added), removedIds, false);
    }

    private static long[] userIds(List<User> users) {
        List<Long> ids = new ArrayList<>();
        for (User user : users) {
            // An entry is a group when it is a Group or its is_group flag is set. groupIds uses
            // the same test without the negation, so every entry lands in exactly one of the two
            // arrays.
            if (!(user instanceof Group) && !user.is_group()) {
                ids.add(user.getId());
            }
        }
        return toArray(ids);
    }

    private static long[] groupIds(List<User> users) {
        List<Long> ids = new ArrayList<>();
        for (User user : users) {
            if (user instanceof Group || user.is_group()) {
                ids.add(user.getId());
            }
        }
        return toArray(ids);
    }

    /**
     * Unboxes the ids in list order; an empty list gives an empty array.
     */
    private static long[] toArray(List<Long> ids) {
        long[] result = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results are handled here and never passed to super; every other request code goes
        // to the base class.
        if (requestCode == REQUEST_SELECT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<User> picked = (ArrayList<User>) data.getSerializableExtra(BaseColleagueSelectActivityV2.EXTRA_MEMBERS);
                // A cancelled pick keeps the old members; an OK result without the extra clears
                // them.
                members = picked != null ? picked : new ArrayList<User>();
                showMembers();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The share was created and sent to the recipients.
     */
    @Override
    public void showShareDeleted(ShareProcess created) {
        MessageToast.showText(getContext(), getString(R.string.share_success));
        this.process = created;
        // A newly created share is returned as "process" with no actor lists.
        finishWith(created, null, null);
    }

    @Override
    public void showActorsUpdated(List<ProcessActor> addedActors, List<ProcessActor> deletedActors, ShareProcess updated) {
        MessageToast.showTyped(getContext(), getString(R.string.share_has_updated), ToastType.info);
        this.process = updated;
        finishWith(updated, addedActors, deletedActors);
    }

    /**
     * Sets the result on the hosting activity, adding the actor lists as ArrayList copies only
     * when they are given. It then finishes the activity unless it is no longer alive.
     */
    private void finishWith(ShareProcess result, List<ProcessActor> added, List<ProcessActor> deleted) {
        Intent intent = new Intent();
        intent.putExtra("process", result);
        if (added != null) {
            intent.putExtra("added_actors", new ArrayList<>(added));
        }
        if (deleted != null) {
            intent.putExtra("deleted_actors", new ArrayList<>(deleted));
        }
        getBaseActivity().setResult(Activity.RESULT_OK, intent);
        if (AppStateManager.isActivityAlive(getActivity())) {
            getActivity().finish();
        }
    }

    /**
     * The approval of the share was asked for.
     */
    @Override
    public void onOperationFinished() {
        MessageToast.showTyped(getContext(), getString(R.string.has_commit_behavior_review), ToastType.info);
        // Closes the page without calling setResult.
        if (AppStateManager.isActivityAlive(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void removeActor(ProcessActor processActor) {
    }

    @Override
    public void showShareUpdated(ShareProcess shareProcess) {
    }

    @Override
    public String getPageTitle() {
        return ColleagueShareSendFragment.class.getSimpleName();
    }
}
