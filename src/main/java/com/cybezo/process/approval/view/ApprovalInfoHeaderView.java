/*
 * Shows the single header row of an approval page from the process held in the repository's info
 * model. The constructor registers one HeaderDelegate, which binds the asker's avatar and name,
 * the title, the requested action, the time, the reason and the review status. getItem reads the
 * process anew on every bind. refresh only notifies, so a new process must be stored in the info
 * model before it is called.
 */
package com.cybezo.process.approval.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.framework.BaseMixedListDataView;
import com.cybezo.base.item.UserItemHolderTools;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.process.approval.ApprovalProcess;
import com.cybezo.process.approval.common.ApprovalUtils;
import com.cybezo.process.approval.common.BehaviorType;
import com.cybezo.process.approval.model.ApprovalModelRepository;

import java.util.List;

/**
 * Head section of an approval page: who asked, for what action, when, with which reason, and
 * where the approval stands (pending with whom, passed, rejected, closed).
 */
public class ApprovalInfoHeaderView extends BaseMixedListDataView {
    public static final String TAG = ApprovalInfoHeaderView.class.getSimpleName();

    private final Context context;
    private final ApprovalModelRepository modelRepository;

    public ApprovalInfoHeaderView(Context context, ApprovalModelRepository modelRepository) {
        this.context = context;
        this.modelRepository = modelRepository;
        // Fills the inherited delegates list. Context and repository are assigned first because
        // the delegate uses both when it inflates and binds.
        createDelegates(delegates);
    }

    @Override
    protected void createDelegates(@NonNull List<ListAdapterDelegate> result) {
        result.add(new HeaderDelegate());
    }

    @Override
    public int getItemCount() {
        // Always one row, even before a process has been loaded; its item is whatever getProcess
        // returns at that moment.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // The position is ignored because there is only one row.
        return modelRepository.getInfoModel().getProcess();
    }

    @Override
    public void refresh() {
        // The header is re-bound from the current process through getItem.
        notifyDataChanged();
    }

    /**
     * Turns the review's server behavior_type code into a label through ApprovalUtils. For
     * example, code 3 maps to Share and the share string. A process without a review, or an
     * unmatched code, gives empty text.
     */
    private String behaviorText(ApprovalProcess process) {
        if (process.review == null) {
            return "";
        }
        BehaviorType type = ApprovalUtils.Companion.toBehaviorType(process.review.behavior_type);
        switch (type) {
            case Move:
                return context.getString(R.string.move_content);
            case Copy:
                return context.getString(R.string.copy_content);
            case Share:
                return context.getString(R.string.share);
            case Download:
                return context.getString(R.string.download_content);
            default:
                return "";
        }
    }

    private class HeaderDelegate extends ListAdapterDelegate<ApprovalProcess> {

        @Override
        protected Class getItemClass() {
            // Rows whose item is an ApprovalProcess are handled by this delegate.
            return ApprovalProcess.class;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.layout_approval_info_header, parent, false));
        }

        @Override
        protected void onBindViewHolder(@NonNull ApprovalProcess process, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
            HeaderHolder holder = (HeaderHolder) viewHolder;
            // The avatar and the name both come from process.user, and the name is left empty when
            // there is no user.
            UserItemHolderTools.bindUserAvatar(holder.avatar, holder.avatarText, process.user, false);
            holder.name.setText(process.user != null ? process.user.getName() : "");
            holder.title.setText(process.name);
            holder.type.setText(behaviorText(process));
            holder.time.setText(TimeUtils.formatTime(context.getResources(), process.created));
            holder.description.setText(process.description);
            // An empty reason is hidden, so no blank line is left in the header.
            holder.description.setVisibility(TextUtils.isEmpty(process.description) ? View.GONE : View.VISIBLE);
            // ApprovalUtils fills both the reviewer and the status views from the process.
            ApprovalUtils.Companion.bindReviewStatus(context, holder.reviewer, holder.status, process);
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView avatarText;
        final TextView name;
        final TextView title;
        final TextView type;
        final TextView time;
        final TextView description;
        final TextView reviewer;
        final TextView status;

        /**
         * Finds each view once by its id in layout_approval_info_header, so binding does no
         * further lookups.
         */
        HeaderHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.image);
            avatarText = (TextView) itemView.findViewById(R.id.image_text);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            type = (TextView) itemView.findViewById(R.id.tv_type);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            description = (TextView) itemView.findViewById(R.id.tv_desc);
            reviewer = (TextView) itemView.findViewById(R.id.tv_reviewer);
            status = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
}
