/*
 * Draws one row of the share list for a ShareProcess: the shared item's name and version, when it
 * was shared, its status, a link description and an optional progress line. Whether the progress
 * line appears depends on the link's access mode and on the enterprise plan, which the constructor
 * reads once from the cached user info. Each holder also supplies the divider drawable that a
 * ListDividerItemDecoration requests through DividerOperateInterface.
 */
package com.cybezo.process.share.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.EnterpriseInfo;
import com.cybezo.process.share.ShareUtils;

import java.util.List;

public class ShareInfoItemDelegate extends ListAdapterDelegate<ShareProcess> {
    private Context context;
    /**
     * Fixed at construction, so a plan change is seen only by a delegate created afterwards. The
     * constructor needs AppDataCache to already hold user info with an enterprise, since that call
     * chain is not null-checked.
     */
    private boolean proFeatureEnabled;

    public ShareInfoItemDelegate(Context context) {
        this.context = context;
        proFeatureEnabled = EnterpriseInfo.FuncType.isType(AppDataCache.getUserInfo().getEnterprise().plan_functional_type, EnterpriseInfo.FuncType.pro);
    }

    @Override
    public boolean isForViewType(@NonNull Object data) {
        return data instanceof ShareProcess;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_my_share, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ShareProcess item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(item);
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
        @ViewBind(id = R.id.tv_name)
        private TextView tvName;
        @ViewBind(id = R.id.tv_status)
        private TextView tvStatus;
        @ViewBind(id = R.id.iv_status)
        private ImageView ivStatus;
        @ViewBind(id = R.id.tv_time)
        private TextView tvTime;


        @ViewBind(id = R.id.tv_desc)
        private TextView tvDesc;
        @ViewBind(id = R.id.tv_version)
        private TextView tvVersion;
        @ViewBind(id = R.id.tv_progress)
        private TextView tvProgress;
        private Drawable dividerDrawable;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
            // Loaded once per holder and returned for every position, so all rows draw the same
            // divider.
            dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_list_manage_my_collection);
        }

        public void bind(@NonNull ShareProcess item) {
            DataTypes.SharedLink store = item.share_link;
            BaseItem referItem = store.item;
            // A positive item_version shows as V plus the number, for example V2. Zero or less
            // shows the newest label.
            if (store.item_version > 0) {
                tvVersion.setText(String.valueOf("V" + store.item_version));
            } else {
                tvVersion.setText(context.getString(R.string.newest));
            }
            tvName.setText(referItem.name);
            // created is scaled by 1000 in long arithmetic, formatted, and placed into the
            // share_at text.
            tvTime.setText(context.getString(R.string.share_at, TimeUtils.formatTime( item.created * 1000L)));
            ShareUtils.updateShareStatusView(context, item, ivStatus, tvStatus);
            tvDesc.setText(ShareUtils.getShareLinkDescriptionAlt(context,store));

            // Open-share links never show progress, and this access check ignores case. Other
            // links show it only on the pro plan and when isFromWxApplet is false. Every remaining
            // case hides it.
            if(store.access.equalsIgnoreCase(Access.open_share.getValue())){
                tvProgress.setVisibility(View.GONE);
            }else if (proFeatureEnabled&&!store.isFromWxApplet()) {
                tvProgress.setVisibility(View.VISIBLE);
                // Without progress data, collaborator shares show zero received and zero not
                // received. Other shares still show their link counters, since those do not come
                // from progress.
                if (item.progress == null) {
                    if (store.access.equals(Access.collaborators.getValue())) {
                        String finishStr = context.getString(R.string.has_received, 0);
                        String otherStr = context.getString(R.string.has_not_received, 0);
                        tvProgress.setText(finishStr + "   ·   " + otherStr);
                    } else {
                        String hasAccessStr = context.getString(R.string.has_access, store.view_count);
                        String hasViedStr = context.getString(R.string.has_view, store.preview_count);
                        String hasDownloadStr = context.getString(R.string.has_save_or_download, store.download_count_total);
                        tvProgress.setText(hasAccessStr + "   ·   " + hasViedStr + "   ·   " + hasDownloadStr);
                    }
                } else {
                    if (store.access.equals(Access.collaborators.getValue())) {
                        String finishStr = context.getString(R.string.has_received, item.progress.finished_count);
                        // Not received is total minus finished: total_count 5 and finished_count 3
                        // give received 3 and not received 2. The parts are joined with a spaced
                        // middle dot.
                        String otherStr = context.getString(R.string.has_not_received, (item.progress.total_count - item.progress.finished_count));
                        tvProgress.setText(finishStr + "   ·   " + otherStr);
                    } else {
                        // Non-collaborator shares take their access, view and download figures
                        // from the link itself, not from progress.
                        String hasAccessStr = context.getString(R.string.has_access, store.view_count);
                        String hasViedStr = context.getString(R.string.has_view, store.preview_count);
                        String hasDownloadStr = context.getString(R.string.has_save_or_download, store.download_count_total);
                        tvProgress.setText(hasAccessStr + "   ·   " + hasViedStr + "   ·   " + hasDownloadStr);
                    }
                }

            } else {
                tvProgress.setVisibility(View.GONE);
            }
        }

        /**
         * Position is ignored, so the decoration receives the same drawable for every row.
         */
        @Override
        public Drawable getDividerDrawable(int position) {
            return dividerDrawable;
        }
    }
}
