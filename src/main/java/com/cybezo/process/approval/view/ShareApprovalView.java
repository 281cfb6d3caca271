/*
 * Shows a single row: the current ApprovalProcess from the repository, bound by one private
 * delegate that writes the share's invited users as names joined by "、". The bind also records
 * where each name starts and posts a runnable to the text view with the text, the users and those
 * offsets, so that work needing the laid-out view runs after layout. showUserDialog turns users
 * into contacts and opens the user list. refresh only re-notifies, because the row is read from
 * the repository every time it is asked for.
 */
package com.cybezo.process.approval.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.framework.BaseMixedListDataView;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.process.approval.ApprovalProcess;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.process.approval.model.ApprovalModelRepository;
import com.cybezo.process.approval.presenter.ApprovalRedirectorPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The content of a share approval: the people the share is for. A list longer than one line is
 * cut and ends with "and N more", which opens the whole list.
 */
public class ShareApprovalView extends BaseMixedListDataView {
    public static final String TAG = ShareApprovalView.class.getSimpleName();

    private final Context context;
    private final ApprovalModelRepository modelRepository;

    public ShareApprovalView(Context context, ApprovalModelRepository modelRepository) {
        this.context = context;
        this.modelRepository = modelRepository;
        createDelegates(delegates);
    }

    @Override
    protected void createDelegates(@NonNull List<ListAdapterDelegate> result) {
        result.add(new ShareDelegate());
    }

    @Override
    public int getItemCount() {
        // There is exactly one row. getItem ignores the position and always returns the process
        // the info model holds now.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return modelRepository.getInfoModel().getProcess();
    }

    @Override
    public void refresh() {
        notifyDataChanged();
    }

    /**
     * Opens the list of the given people (UserListActivity).
     */
    public void showUserDialog(List<User> users) {
        List<Contact> contacts = new ArrayList<>();
        for (User user : users) {
            // Users that are already Contacts are passed through as they are and any other user is
            // wrapped, so the list handed on holds only Contacts, in the same order.
            contacts.add(user instanceof Contact ? (Contact) user : new Contact(user));
        }
        new ApprovalRedirectorPresenter().openUserList(context, contacts);
    }

    private List<User> invitedUsers(ApprovalProcess process) {
        // A missing review, missing behavior_params or missing share_invited_users each gives an
        // empty list, so the bind shows empty text instead of failing.
        if (process.review == null || process.review.behavior_params == null || process.review.behavior_params.share_invited_users == null) {
            return Collections.emptyList();
        }
        return process.review.behavior_params.share_invited_users;
    }

    private class ShareDelegate extends ListAdapterDelegate<ApprovalProcess> {

        @Override
        protected Class getItemClass() {
            return ApprovalProcess.class;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new ShareHolder(LayoutInflater.from(context).inflate(R.layout.layout_share_approval, parent, false));
        }

        @Override
        protected void onBindViewHolder(@NonNull ApprovalProcess process, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
            final ShareHolder holder = (ShareHolder) viewHolder;
            List<User> users = invitedUsers(process);
            SpannableStringBuilder names = new SpannableStringBuilder();
            // offsets: where each name starts, then the end of the text twice
            int[] offsets = new int[users.size() + 2];
            for (int i = 0; i < users.size(); i++) {
                if (i > 0) {
                    names.append("、");
                }
                // For two names of 2 and 4 characters: the first starts at 0, the separator sits
                // at 2, and the second starts at 3 and ends at 7, giving offsets {0, 3, 7, 7}.
                // With no users, the array has length 2 and both entries are 0.
                offsets[i] = names.length();
                names.append(users.get(i).getName());
            }
            offsets[users.size()] = names.length();
            offsets[users.size() + 1] = names.length();
            holder.users.setText(names);
            // measured once the text view has its width
            holder.users.post(new ShareUsersRunnable(ShareApprovalView.this, holder.users, names, context, users, offsets));
        }
    }

    /**
     * Holds the single TextView that the joined names are written into.
     */
    private static class ShareHolder extends RecyclerView.ViewHolder {
        final TextView users;

        ShareHolder(View itemView) {
            super(itemView);
            users = (TextView) itemView.findViewById(R.id.tv_permission_person);
        }
    }
}
