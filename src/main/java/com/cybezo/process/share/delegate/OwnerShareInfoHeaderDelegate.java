/*
 * Renders the single header row that a share's owner sees for a ShareProcess: title, status,
 * message, serial number, creation time, share mode, password row, link description, and the
 * shared item's thumbnail, name, version, description and location. onBindViewHolder either
 * refreshes only the message text or runs a full bind on the inner ViewHolder. Click listeners for
 * the goto area and the path line are stored on the delegate through its setters. They are pushed
 * into the holder on each full bind, so they should be set before the list binds.
 */
package com.cybezo.process.share.delegate;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.share.ShareUtils;
import com.cybezo.service.permission.PermissionsManager;
import com.cybezo.widget.view.ExpandableTextView;

import java.util.List;

public class OwnerShareInfoHeaderDelegate extends ListAdapterDelegate<ShareProcess> {
    private Context context;
    /**
     * Kept on the delegate so that every holder it binds gets the same listeners. While one is
     * null, the matching view keeps whatever listener it already had.
     */
    private View.OnClickListener gotoClickListener;
    private View.OnClickListener pathClickListener;

    public OwnerShareInfoHeaderDelegate(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_owner_share_info_header, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ShareProcess item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Only the first payload is read. A payload whose text is "msg", in any case, updates just
        // the expandable message. Any other payload, or no payload at all, redraws the whole
        // header and reattaches the listeners.
        if (payloads.size() > 0) {
            String msg = payloads.get(0).toString();
            if (msg.equalsIgnoreCase("msg")) {
                viewHolder.setMessage(item.description);
            } else {
                viewHolder.bind(item);
                // Listeners are pushed only when the delegate holds one. One set after a row is
                // bound reaches that row only on its next full bind.
                if (gotoClickListener != null) {
                    viewHolder.setGotoClickListener(gotoClickListener);
                }
                if (pathClickListener != null) {
                    viewHolder.setPathClickListener(pathClickListener);
                }
            }

        } else {
            viewHolder.bind(item);
            if (gotoClickListener != null) {
                viewHolder.setGotoClickListener(gotoClickListener);
            }
            if (pathClickListener != null) {
                viewHolder.setPathClickListener(pathClickListener);
            }
        }
    }

    public void setGotoClickListener(View.OnClickListener gotoClickListener) {
        this.gotoClickListener = gotoClickListener;
    }

    public void setPathClickListener(View.OnClickListener pathClickListener) {
        this.pathClickListener = pathClickListener;
    }

    @Override
    public boolean isForViewType(@NonNull Object data) {
        return data instanceof ShareProcess;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        @ViewBind(id = R.id.tv_title)
        private TextView tvTitle;//这里是标题
        @ViewBind(id = R.id.iv_status)
        private ImageView ivStatus;
        @ViewBind(id = R.id.tv_status)
        private TextView tvStatus;
        @ViewBind(id = R.id.expand_msg)
        private ExpandableTextView tvMsg;
        @ViewBind(id = R.id.tv_serial_number)
        private TextView tvSerialNum;
        @ViewBind(id = R.id.tv_share_time)
        private TextView tvShareTime;
        @ViewBind(id = R.id.tv_share_mode)
        private TextView tvShareMode;
        @ViewBind(id = R.id.tv_psw)
        private TextView tvSharePsw;
        @ViewBind(id = R.id.ll_psw)
        private View llPsw;
        @ViewBind(id = R.id.tv_share_desc)
        private TextView tvShareDesc;
        @ViewBind(id = R.id.iv_item)
        private ImageView ivItem;
        @ViewBind(id = R.id.tv_item_title)
        private TextView tvItemTitle;
        @ViewBind(id = R.id.tv_item_desc)
        private TextView tvItemDesc;
        @ViewBind(id = R.id.tv_version)
        private TextView tvVersion;
        @ViewBind(id = R.id.tv_path)
        private TextView tvPath;
        @ViewBind(id = R.id.ll_goto)
        private View llGoto;

        public ViewHolder(View itemView) {
            super(itemView);
            // Must run before any field is used, because the annotated view fields are assigned
            // only by ViewBinder and stay null until then.
            ViewBinder.bind(this, itemView);
        }

        public void bind(@NonNull ShareProcess shareProcess) {
            // share_link and its item are dereferenced without checks, so a ShareProcess lacking
            // either cannot be bound.
            DataTypes.SharedLink store = shareProcess.share_link;
            BaseItem referItem = store.item;

            boolean isFolder = referItem.isFolder();
            if (isFolder) {
                tvTitle.setText(context.getString(R.string.I_shared_a_folder));
            } else {
                tvTitle.setText(context.getString(R.string.I_shared_a_file));
            }
            ShareUtils.updateShareStatusView(context, shareProcess, ivStatus, tvStatus, true);
            tvMsg.setText(shareProcess.description);

            tvSerialNum.setText(shareProcess.serial_number);
            // created is multiplied by 1000 in long arithmetic before formatting. A value such as
            // 1,700,000,000 becomes 1,700,000,000,000 without overflowing int.
            tvShareTime.setText(TimeUtils.formatTime( shareProcess.created * 1000L));

            // Collaborator access takes priority. For any other access, isFromWxApplet chooses
            // between the share_by_wx and share_by_link labels.
            if (store.access.equals(Access.collaborators.getValue())) {
                tvShareMode.setText(context.getString(R.string.share_to_colleague));
            } else {
                if(store.isFromWxApplet()){
                    tvShareMode.setText(context.getString(R.string.share_by_wx));
                }else{
                    tvShareMode.setText(context.getString(R.string.share_by_link));
                }
            }
            // The password row appears only for items with is_share_management. Inside it, the
            // stored password is shown when password_protected is set; otherwise a not-set notice
            // is shown.
            if (referItem.is_share_management) {
                llPsw.setVisibility(View.VISIBLE);
                if (store.password_protected) {
                    tvSharePsw.setText(store.password);
                } else {
                    tvSharePsw.setText(context.getString(R.string.has_not_set_pwd));
                }
            }else{
                llPsw.setVisibility(View.GONE);
            }
            tvShareDesc.setText(ShareUtils.getShareLinkDescription(context,store));
            //分享的具体的内容
            ItemHolderTools.setItemThumb(context, referItem, ivItem, PermissionsManager.isPermissionMissing(referItem));
            tvItemTitle.setText(referItem.name);
            // A positive item_version shows as a label such as V3 for version 3. Zero or less
            // shows the newest label.
            if(store.item_version > 0){
                tvVersion.setText(String.valueOf("V"+store.item_version));
            }else{
                tvVersion.setText(context.getString(R.string.newest));
            }
            ItemHolderTools.bindItemDescription(context, referItem, tvItemDesc, tvItemDesc, false, PermissionsManager.isPermissionMissing(referItem));
            // The location line uses the name of the last entry of path: for path [Docs, Reports]
            // it shows Reports inside the at_where text, with that name highlighted. Without a
            // path it falls back to the name of full_space. With neither, the line is hidden.
            if (referItem.path != null && referItem.path.size() > 0) {
                tvPath.setVisibility(View.VISIBLE);
                String parentFolderName = referItem.path.get(referItem.path.size() - 1).name;
                String str = context.getString(R.string.at_where, parentFolderName);
                SpannableHelper.setHighlightText(tvPath, parentFolderName, str, Color.parseColor("#5a8dff"));//这里是当前层的文件夹名字
            } else if (referItem.full_space != null) {
                tvPath.setVisibility(View.VISIBLE);
                String parentFolderName = ItemHolderTools.getSpaceName(context, referItem.full_space);
                String str = context.getString(R.string.at_where, parentFolderName);
                SpannableHelper.setHighlightText(tvPath, parentFolderName, str, Color.parseColor("#5a8dff"));
            } else {
                tvPath.setVisibility(View.GONE);
            }
        }

        /**
         * Used for the "msg" payload, so only the message changes and the rest of the header is
         * not redrawn.
         */
        public void setMessage(String msg) {
            tvMsg.setText(msg);
        }

        public void setGotoClickListener(View.OnClickListener gotoClickListener) {
            llGoto.setOnClickListener(gotoClickListener);
        }

        public void setPathClickListener(View.OnClickListener pathClickListener) {
            tvPath.setOnClickListener(pathClickListener);
        }
    }
}
