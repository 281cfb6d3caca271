/*
 * Flattens the approval's process into one row list for a mixed-list view: a title row first,
 * then, for each node of the review's process history, the node itself followed by its reviewers.
 * createDelegates adds three delegates that turn these rows into views, and the actor delegate is
 * handed the process object read at that moment. The constructor builds the rows once. refresh
 * rebuilds them and then tells the base view that the data changed. getItemCount and getItem only
 * read the current rows.
 */
package com.cybezo.process.approval.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.cybezo.R;
import com.cybezo.base.framework.BaseMixedListDataView;
import com.cybezo.base.list.TitleElement;
import com.cybezo.base.list.TitleElementDelegate;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.process.approval.ApprovalNodeInfo;
import com.cybezo.model.process.approval.ApprovalProcess;
import com.cybezo.process.approval.delegate.ApprovalProcessActorDelegate;
import com.cybezo.process.approval.delegate.ApprovalProcessSortDelegate;
import com.cybezo.process.approval.model.ApprovalModelRepository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The approval's process section: a title, then each step (the request, the approval) with the
 * people of that step and what they did.
 */
public class ApprovalProcessView extends BaseMixedListDataView {
    public static final String TAG = ApprovalProcessView.class.getSimpleName();

    private final Context context;
    private final ApprovalModelRepository modelRepository;
    /**
     * Rows in display order: the TitleElement, then each ApprovalNodeInfo followed by that node's
     * review_users. Only buildItems replaces the contents.
     */
    private final List<Serializable> items = new ArrayList<>();

    public ApprovalProcessView(Context context, ApprovalModelRepository modelRepository) {
        this.context = context;
        this.modelRepository = modelRepository;
        // Both createDelegates and buildItems dereference
        // modelRepository.getInfoModel().getProcess(), so the info model must already hold a
        // process when this view is constructed.
        createDelegates(delegates);
        buildItems();
    }

    @Override
    protected void createDelegates(@NonNull List<ListAdapterDelegate> result) {
        // The process is read once here, and refresh does not create the delegates again, so the
        // actor delegate keeps this object rather than any process that a later refresh reads.
        ApprovalProcess process = modelRepository.getInfoModel().getProcess();
        result.add(new TitleElementDelegate(context));
        result.add(new ApprovalProcessSortDelegate(context));
        result.add(new ApprovalProcessActorDelegate(context, process));
    }

    private void buildItems() {
        // Clearing first keeps a refresh from doubling the rows. For example, a history of two
        // nodes with three and one reviewers always yields 1 title + 2 nodes + 4 reviewers = 7
        // rows.
        items.clear();
        items.add(new TitleElement(ContextCompat.getColor(context, R.color.page_background_default), ContextCompat.getColor(context, R.color.color_2),
                context.getString(R.string.behavior_review_process), false, SystemHelper.dpToPx(context, 15f)));
        ApprovalProcess process = modelRepository.getInfoModel().getProcess();
        // A missing review or history leaves only the title row. A node with null review_users
        // still gets its own row, just with no reviewer rows under it.
        if (process.review != null && process.review.process_definition_history != null) {
            for (ApprovalNodeInfo node : process.review.process_definition_history) {
                items.add(node);
                if (node.review_users != null) {
                    items.addAll(node.review_users);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Shows the process as the info model holds it now, e.g. after an approver acted.
     */
    @Override
    public void refresh() {
        buildItems();
        // The rows are rebuilt before the notification so that the base view reads the new count
        // and items.
        notifyDataChanged();
    }
}
