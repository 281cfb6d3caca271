/*
 * Shows the status card for an open share link: a success card with the link and a copy button, a
 * failure notice, a pending notice, or nothing at all. Visibility depends on both the SharedLink
 * being bound and the ShareProcess that the owner supplies through setProcess. That process is
 * held on the delegate and passed to every bind. The holder keeps the last bound link so the copy
 * button, whose listener is set once in the constructor, can build the clipboard text when it is
 * clicked.
 */
package com.cybezo.process.share.delegate;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.DataTypes;
import com.cybezo.model.process.ShareProcess;

import java.util.List;

public class ShareV2OpenItemDelegate extends ListAdapterDelegate<DataTypes.SharedLink> {
    private ShareProcess process;
    private Context context;
    private LayoutInflater inflater;

    public ShareV2OpenItemDelegate(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Must be called before binding, because every card is hidden while process is null.
     */
    public void setProcess(ShareProcess process) {
        this.process = process;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(context, inflater.inflate(R.layout.layout_share_access_empty, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull DataTypes.SharedLink item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(process, item);
    }

    /**
     * Static, so it takes the Context explicitly, and it finds its views with findViewById rather
     * than ViewBinder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout rootView;
        private final ImageView statusIcon;
        private final TextView titleText;
        private final TextView contentText;
        private final TextView linkText;
        private final AppCompatButton copyButton;

        /**
         * Written by bind only after both early-return checks pass, and read later by the copy
         * button's listener.
         */
        DataTypes.SharedLink sharedLink;

        public ViewHolder(Context context, View itemView) {
            super(itemView);
            rootView = (LinearLayout) itemView.findViewById(R.id.rootView);
            statusIcon = (ImageView) itemView.findViewById(R.id.ivStatus);
            titleText = (TextView) itemView.findViewById(R.id.tvTitle);
            contentText = (TextView) itemView.findViewById(R.id.tvContent);
            linkText = (TextView) itemView.findViewById(R.id.tvLink);
            copyButton = (AppCompatButton) itemView.findViewById(R.id.btnCopy);
            // The clipboard text is the someone_share_file_or_folder_to_you sentence for the item
            // name, followed by the full URL. When password is non-empty and password_protected is
            // set, a space and the access_psw text are appended. A toast then confirms the copy.
            copyButton.setOnClickListener(v -> {
                String msg = TextUtils.isEmpty(sharedLink.password) ?
                        context.getString(R.string.someone_share_file_or_folder_to_you, sharedLink.item.name) + sharedLink.open_share_full_url :
                        context.getString(R.string.someone_share_file_or_folder_to_you, sharedLink.item.name) + sharedLink.open_share_full_url
                        + (sharedLink.password_protected ? " " + context.getString(R.string.access_psw, sharedLink.password) : "");
                ThirdPartyRedirect.copyToClipboard(context, msg);
                MessageToast.showText(context, context.getString(R.string.share_link_cppy_to_clipboard));
            });
        }

        public void bind(ShareProcess shareProcess, DataTypes.SharedLink sharedLink) {
            if (shareProcess == null) {
                rootView.setVisibility(View.GONE);
                return;
            }
            // An expired, invalid or closed process hides the card unless the status is 2, so the
            // failure card still shows for a share that has ended.
            if ((shareProcess.is_expired || !shareProcess.is_valid || shareProcess.is_closed) && sharedLink.open_share_status != 2) {
                rootView.setVisibility(View.GONE);
                return;
            }
            this.sharedLink = sharedLink;
            // Status 1 shows the success icon, title, link and copy button. These views are made
            // visible again because a recycled holder may have hidden them.
            if (sharedLink.open_share_status == 1) {
                statusIcon.setImageResource(R.drawable.share_link_create_success_ic);
                titleText.setText(R.string.share_v2_create_success_title);
                contentText.setText(R.string.share_v2_link);
                linkText.setText(sharedLink.open_share_full_url);
                linkText.setVisibility(View.VISIBLE);
                copyButton.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
            } else if (sharedLink.open_share_status == 2) {
                rootView.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.share_link_create_failure_ic);
                titleText.setText(R.string.share_v2_create_failure_title);
                contentText.setText(R.string.share_v2_create_failure_content);
                contentText.setGravity(Gravity.CENTER);
                linkText.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);
                rootView.setVisibility(View.VISIBLE);
            } else if (sharedLink.open_share_status == 3) {
                rootView.setVisibility(View.GONE);
            } else {
                statusIcon.setImageResource(R.drawable.vc_process_time);
                DrawableCompat.setTint(statusIcon.getDrawable().mutate(), Color.parseColor("#FF9526"));
                titleText.setText(R.string.share_v2_create_progress_title);
                contentText.setGravity(Gravity.CENTER);
                contentText.setText(R.string.share_v2_create_progress_content);
                linkText.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);
                rootView.setVisibility(View.VISIBLE);
            }
        }
    }
}
