/*
 * Fills in and wires up the bottom panel for sending a share: it binds annotated views from a root
 * view, then shows the access scope, download or preview rights, expiry, password, version and
 * watermark state of a ShareProcess's shared link. bindProcess is the main entry point. It sets up
 * the file row and version options, then hands off to bindManagerPermissions or bindPermissions
 * depending on the item's is_share_management flag. Both of those finish by locking or unlocking
 * the version checkbox from the link's access value. The remaining public methods let the host
 * attach listeners, set the confirm label and colour, and read back the message text.
 */
package com.cybezo.process.share.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.ext.utils.Utils;
import com.cybezo.file.folderlist.holder.FileInfoHolder;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.EnterpriseInfo;
import com.cybezo.model.user.UserInfo;

public class ShareSendViewHolder {
    /**
     * Used by bindPermissions and bindManagerPermissions for the external-sharing checks; the
     * pro-plan check in bindProcess and bindVersionOptions reads the enterprise from AppDataCache
     * instead.
     */
    private final EnterpriseInfo enterpriseInfo;
    private Context context;

    @ViewBind(id = R.id.ll_permission_person)
    private View llPermissionPerson;

    @ViewBind(id = R.id.ll_colleague_selector)
    private View llPermissionSelector;

    @ViewBind(id = R.id.tv_permission_person)
    private TextView tvPermissionPerson;

    @ViewBind(id = R.id.tv_permission_download)
    private TextView tvPermissionDownload;

    @ViewBind(id = R.id.tv_permission_time)
    private TextView tvPermissionTime;

    @ViewBind(id = R.id.tv_permission_lock)
    private TextView tvPermissionLock;

    @ViewBind(id = R.id.ll_edit)
    private View llEdit;

    @ViewBind(id = R.id.tv_select_title)
    private TextView tcSelectTitle;

    @ViewBind(id = R.id.tv_version)
    private TextView tvVersion;

    @ViewBind(id = R.id.tv_msg)
    private TextView tvMsg;

    @ViewBind(id = R.id.ll_cb_click_area)
    private View vbClickArea;

    /**
     * Package-private, unlike the other bound views; its checked state is what the host's version
     * listener reacts to.
     */
    @ViewBind(id = R.id.cb_version)
    CheckBox cbVersion;

    @ViewBind(id = R.id.ll_msg)
    private LinearLayout llMsg;

    @ViewBind(id = R.id.ll_watermark)
    private LinearLayout llWatermark;

    @ViewBind(id = R.id.tv_confirm)
    private TextView tvConfirm;

    @ViewBind(id = R.id.fl_confirm)
    private View confirm;

    @ViewBind(id = R.id.tv_permission_watermark)
    private TextView tvPermissionWatermark;

    @ViewBind(id = R.id.ll_version)
    private View llVersion;

    @ViewBind(id = R.id.tv_version_desc)
    private TextView tvVersionDesc;

    private FileInfoHolder fileInfoHolder;

    public ShareSendViewHolder(Context context, View root, EnterpriseInfo enterpriseInfo) {
        this.enterpriseInfo = enterpriseInfo;
        // Binding must happen before anything touches a bound field; the elevation call below
        // dereferences confirm, which is only set by this bind.
        ViewBinder.bind(this, root);
        this.context = context;
        // FileInfoHolder works on the same root, so the file row shown at the top is part of this
        // panel.
        fileInfoHolder = new FileInfoHolder(context, root);
        ViewCompat.setElevation(confirm, context.getResources().getDimension(R.dimen.bottom_btn_elevation));
    }

    /**
     * Expects process.share_link and its item to be set, since both are dereferenced immediately.
     */
    public void bindProcess(final ShareProcess process) {
        DataTypes.SharedLink shareLink = process.share_link;
        BaseItem item = shareLink.item;
        tcSelectTitle.setText(context.getString(R.string.select_member));
        fileInfoHolder.setMoreVisible(false);
        fileInfoHolder.setCheckBoxVisible(false);
        fileInfoHolder.setDividerVisible(false);
        // The file row is reused without its more button, checkbox or divider, leaving only the
        // item's info and flags.
        fileInfoHolder.bindItemFlags(item, false, false);
        // Pre-checks the version box only for a plain file (not a folder, not a web item) whose
        // link pins a version, e.g. item_version 3; the open_share branch further down forces it
        // checked anyway.
        if (!item.isFolder() && !CybezoFileCache.isWebItem(item) && shareLink.item_version > 0)
            cbVersion.setChecked(true);

        EnterpriseInfo enterpriseInfo = AppDataCache.getUserInfo().getEnterprise();
        // Only a pro plan with a plain file gets the version row; tapping the wider click area
        // toggles the checkbox, so the area and the box stay in step. tvVersion stays hidden until
        // setVersion is called.
        if (EnterpriseInfo.FuncType.isType(enterpriseInfo.plan_functional_type, EnterpriseInfo.FuncType.pro) &&
                !item.isFolder() && !CybezoFileCache.isWebItem(item)) {
            llVersion.setVisibility(View.VISIBLE);
            tvVersion.setVisibility(View.GONE);
            tvVersionDesc.setText(context.getString(R.string.will_auto_update_file_if_you_do_not_select_the_item));
            vbClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cbVersion.setChecked(!cbVersion.isChecked());
                }
            });
        } else {
            llVersion.setVisibility(View.GONE);
            // Without the version row, the description only explains the behaviour: open shares
            // stay on the current version, other shares follow file updates. For folders, the
            // permission binders below overwrite this text.
            if (shareLink.access.equalsIgnoreCase(Access.open_share.getValue())) {
                tvVersionDesc.setText(R.string.only_share_current_version);
            } else {
                tvVersionDesc.setText(context.getString(R.string.will_auto_update_file));
            }
        }
        // Management links show counts, passwords and personal-user rules; ordinary links use the
        // simpler scope and forward texts.
        if (item.is_share_management) {
            bindManagerPermissions(shareLink);
        } else {
            bindPermissions(shareLink);
        }
        // An empty description leaves whatever text the message view already has, so a message set
        // earlier with setMsg is not cleared.
        if (!TextUtils.isEmpty(process.description))
            tvMsg.setText(process.description);

        // Open shares always send the current version, so the box is checked and both it and its
        // click area are disabled, and the watermark row is shown. Any other access re-enables
        // them and hides the watermark.
        if (shareLink.access.equalsIgnoreCase(Access.open_share.getValue())) {
            cbVersion.setChecked(true);
            cbVersion.setEnabled(false);
            vbClickArea.setEnabled(false);
            llWatermark.setVisibility(View.VISIBLE);
            tvPermissionWatermark.setText(shareLink.is_open_share_watermark_protected ? R.string.turn_on_watermark : R.string.unturn_on_watermark);
        } else {
            cbVersion.setEnabled(true);
            vbClickArea.setEnabled(true);
            llWatermark.setVisibility(View.GONE);
        }
    }

    /**
     * Same choice as the version block in bindProcess, but for open shares without the version row
     * it uses the share_v2 current-version text.
     */
    private void bindVersionOptions(DataTypes.SharedLink shareLink, BaseItem item) {
        EnterpriseInfo enterpriseInfo = AppDataCache.getUserInfo().getEnterprise();
        if (EnterpriseInfo.FuncType.isType(enterpriseInfo.plan_functional_type, EnterpriseInfo.FuncType.pro) &&
                !item.isFolder() && !CybezoFileCache.isWebItem(item)) {
            llVersion.setVisibility(View.VISIBLE);
            tvVersion.setVisibility(View.GONE);
            tvVersionDesc.setText(context.getString(R.string.will_auto_update_file_if_you_do_not_select_the_item));
            vbClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cbVersion.setChecked(!cbVersion.isChecked());
                }
            });
        } else {
            llVersion.setVisibility(View.GONE);
            if (shareLink.access.equalsIgnoreCase(Access.open_share.getValue())) {
                tvVersionDesc.setText(R.string.share_v2_share_current_version);
            } else {
                tvVersionDesc.setText(context.getString(R.string.will_auto_update_file));
            }
        }
    }

    public void setVersion(int version) {
        tvVersion.setVisibility(View.VISIBLE);
        // For example, version 4 shows as "V4"; this also makes tvVersion visible again after
        // bindProcess hid it for pro plans.
        tvVersion.setText(String.valueOf("V" + version));
    }

    public void setMsg(String msg) {
        tvMsg.setText(msg);
    }

    public String getMsg() {
        // Never returns null: an unset text gives an empty string.
        return tvMsg.getText() == null ? "" : tvMsg.getText().toString();
    }

    /**
     * This method can rewrite shareLink.access, so the caller's link object ends up holding the
     * access value that was displayed.
     */
    public void bindPermissions(DataTypes.SharedLink shareLink) {
        UserInfo userInfo = AppDataCache.getUserInfo();
        //分享给公司内部部分人，显示成员列表
        if (Access.collaborators.getValue().equals(shareLink.access)) {
            // Only the specific-members scope shows the colleague selector; every branch keeps the
            // person row visible.
            llPermissionSelector.setVisibility(View.VISIBLE);
            llPermissionPerson.setVisibility(View.VISIBLE);
            tvPermissionPerson.setText(context.getString(R.string.only_specific_company_member_can_visit));
        }
        //分享给外部用户
        else if (Access.open_share.getValue().equals(shareLink.access)) {
            llPermissionSelector.setVisibility(View.GONE);
            llPermissionPerson.setVisibility(View.VISIBLE);
            tvPermissionPerson.setText(context.getString(R.string.external_accessible));
        } else {
            llPermissionSelector.setVisibility(View.GONE);
            llPermissionPerson.setVisibility(View.VISIBLE);
            // A missing access value becomes open_share when the enterprise allows external
            // sharing, and open otherwise.
            if (shareLink.access == null) {
                if (enterpriseInfo.is_open_share_enable)
                    shareLink.access = Access.open_share.getValue();
                else
                    shareLink.access = Access.open.getValue();
            }
            // A plain open link is upgraded to open_share whenever the enterprise allows external
            // sharing, so the open_share check at the end of this method then locks the version
            // box. Any other access value, such as company, falls to the company-members-only
            // text.
            if (Access.open.getValue().equals(shareLink.access)) {
                //如果企业开通了外发分享的功能
                if (enterpriseInfo.is_open_share_enable) {
                    shareLink.access = Access.open_share.getValue();
                    tvPermissionPerson.setText(context.getString(R.string.external_accessible));
                } else {
                    tvPermissionPerson.setText(context.getString(R.string.everyone_can_visit));
                }
            } else
                tvPermissionPerson.setText(context.getString(R.string.only_company_member_can_visit));

        }
        //是微信的话显示可否转发
        if (userInfo.is_wechat_app_share_enabled && shareLink.isFromWxApplet()) {
            StringBuilder sb = new StringBuilder();
            if (shareLink.disable_forward) {
                sb.append(context.getString(R.string.can_not_forward));
            } else if (!shareLink.disable_forward && !shareLink.couldDownload()) {
                sb.append(context.getString(R.string.can_forward));
            } else {
                sb.append(context.getString(R.string.can_forward_and_save));
            }
            tvPermissionDownload.setText(sb);
        } else if (shareLink.couldDownload()) {
            tvPermissionDownload.setText(context.getString(R.string.downloadable));
        } else {
            tvPermissionDownload.setText(context.getString(R.string.disabledownload));
        }
        // A due_time of zero or less means the link never expires; a past date shows expired;
        // otherwise the remaining time is formatted, trimmed and placed into the expire-by text.
        if (shareLink.due_time <= 0)
            tvPermissionTime.setText(context.getString(R.string.valid_forever));
        else if (Utils.isBeforeNow(Utils.toDate(shareLink.due_time)))
            tvPermissionTime.setText(context.getString(R.string.expired));
        else {//距离到期时间天数
            String leftDays = TimeUtils.formatRemainingTime(context.getResources(), Utils.toDate(shareLink.due_time)).trim();
            tvPermissionTime.setText(context.getString(R.string.expire_by_days, leftDays));
        }
        if (shareLink.password_protected) {//是否添加了访问密码
            tvPermissionLock.setText(context.getString(R.string.has_set_pwd));
        } else {
            tvPermissionLock.setText(context.getString(R.string.has_not_set_pwd));
        }
        // Runs after any rewrite of access above, so an upgraded open link is treated as
        // open_share here. For folders only, this replaces the version description set in
        // bindProcess.
        if (shareLink.access.equalsIgnoreCase(Access.open_share.getValue())) {
            cbVersion.setChecked(true);
            cbVersion.setEnabled(false);
            vbClickArea.setEnabled(false);
            llWatermark.setVisibility(View.VISIBLE);
            if (shareLink.item.isFolder()) {
                tvVersionDesc.setText(R.string.share_v2_share_current_version);
            }
            tvPermissionWatermark.setText(shareLink.is_open_share_watermark_protected ? R.string.turn_on_watermark : R.string.unturn_on_watermark);
        } else {
            cbVersion.setEnabled(true);
            vbClickArea.setEnabled(true);
            llWatermark.setVisibility(View.GONE);
            if (shareLink.item.isFolder()) {
                tvVersionDesc.setText(context.getString(R.string.will_auto_update_file));
            }
        }
    }

    /**
     * Unlike bindPermissions, this never changes shareLink.access, and it expects access to be
     * non-null because it calls equals on it directly.
     */
    public void bindManagerPermissions(DataTypes.SharedLink shareLink) {
        UserInfo userInfo = AppDataCache.getUserInfo();
        if (shareLink.access.equals(Access.collaborators.getValue())) {
            llPermissionSelector.setVisibility(View.VISIBLE);
            llPermissionPerson.setVisibility(View.VISIBLE);
            tvPermissionPerson.setText(context.getString(R.string.only_specific_company_member_can_visit));
        } else if (userInfo.isPersonal_user()) {
            llPermissionSelector.setVisibility(View.GONE);
            llPermissionPerson.setVisibility(View.GONE);
        } else if (shareLink.access.equals(Access.open_share.getValue())) {
            llPermissionSelector.setVisibility(View.GONE);
            llPermissionPerson.setVisibility(View.VISIBLE);
            tvPermissionPerson.setText(context.getString(R.string.external_accessible));
        } else {
            llPermissionSelector.setVisibility(View.GONE);
            llPermissionPerson.setVisibility(View.VISIBLE);
            // Falls back to company-only when public access is disabled and external sharing is
            // off, or when the access is explicitly company. Otherwise it shows external or
            // everyone, depending on whether the enterprise allows external sharing.
            if ((shareLink.is_share_link_public_access_disabled() && !enterpriseInfo.is_open_share_enable) ||
                    Access.company.getValue().equals(shareLink.access)) {//公司内部成员
                tvPermissionPerson.setText(context.getString(R.string.only_company_member_can_visit));
            } else if (enterpriseInfo.is_open_share_enable) {
                tvPermissionPerson.setText(context.getString(R.string.external_accessible));
            } else {//everyone
                tvPermissionPerson.setText(context.getString(R.string.everyone_can_visit));
            }
        }
        // Member-scoped links fill both count placeholders with empty strings, so no preview or
        // download counts are shown for them.
        if (Access.collaborators.getValue().equals(shareLink.access)) {
            if (shareLink.couldDownload()) {
                tvPermissionDownload.setText(context.getString(R.string.previewable_and_downloadable, "", ""));
            } else {
                tvPermissionDownload.setText(context.getString(R.string.can_only_preview_1));
            }
        } else if (shareLink.disable_download) {
            //预览次数，未限制时显示“不限”
            String previewText = shareLink.is_preview_limit ? ("(" + shareLink.preview_limit + context.getString(R.string.times) + ")") : ("(" + context.getString(R.string.infinite_times) + ")");
            // For example, with is_preview_limit set and preview_limit 5, the text becomes "(5" +
            // times + ")"; without a limit it shows the infinite-times label in parentheses.
            tvPermissionDownload.setText(context.getString(R.string.can_only_preview, previewText));
        } else {
            //预览次数，未限制时显示“不限”
            String previewText = shareLink.is_preview_limit ? ("(" + shareLink.preview_limit + context.getString(R.string.times) + ")") : ("(" + context.getString(R.string.infinite_times) + ")");
            //下载次数，未限制时显示“不限”
            String downloadText = shareLink.is_download_limit_v2 ? ("(" + shareLink.download_limit_v2 + context.getString(R.string.times) + ")") : ("(" + context.getString(R.string.infinite_times) + ")");

            // Counts shown here come from the v2 download limit fields, not from any other limit
            // field.
            tvPermissionDownload.setText(context.getString(R.string.previewable_and_downloadable, previewText, downloadText));
        }
        //到期时间
        if (shareLink.due_time <= 0) {
            tvPermissionTime.setText(context.getString(R.string.valid_forever));
        } else if (Utils.isBeforeNow(Utils.toDate(shareLink.due_time))) {
            tvPermissionTime.setText(context.getString(R.string.expired));
        } else {//距离到期时间天数
            String leftDays = TimeUtils.formatRemainingTime(context.getResources(), Utils.toDate(shareLink.due_time)).trim();
            tvPermissionTime.setText(context.getString(R.string.expire_by_days, leftDays));
        }
        //访问密码
        if (shareLink.access.equals(Access.collaborators.getValue())) {
            if (shareLink.password_protected) {//是否添加了访问密码
                tvPermissionLock.setText(context.getString(R.string.has_set_pwd));
            } else {
                tvPermissionLock.setText(context.getString(R.string.has_not_set_pwd));
            }
        } else {
            if (shareLink.password_protected) {//是否添加了访问密码
                tvPermissionLock.setText(context.getString(R.string.access_psw, shareLink.password));
            } else {
                tvPermissionLock.setText(context.getString(R.string.has_not_set_pwd));
            }
        }
        // Repeats the open_share lock of bindPermissions, so a management link ends in the same
        // checkbox, watermark and folder-description state.
        if (shareLink.access.equalsIgnoreCase(Access.open_share.getValue())) {
            cbVersion.setChecked(true);
            cbVersion.setEnabled(false);
            vbClickArea.setEnabled(false);
            llWatermark.setVisibility(View.VISIBLE);
            if (shareLink.item.isFolder()) {
                tvVersionDesc.setText(R.string.share_v2_share_current_version);
            }
            tvPermissionWatermark.setText(shareLink.is_open_share_watermark_protected ? R.string.turn_on_watermark : R.string.unturn_on_watermark);
        } else {
            cbVersion.setEnabled(true);
            vbClickArea.setEnabled(true);
            llWatermark.setVisibility(View.GONE);
            if (shareLink.item.isFolder()) {
                tvVersionDesc.setText(context.getString(R.string.will_auto_update_file));
            }
        }
    }

    /**
     * Android calls this listener when setChecked changes the state, so registering it before
     * bindProcess means the pre-check and the open_share check also reach the listener.
     */
    public void setOnVersionCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        cbVersion.setOnCheckedChangeListener(listener);
    }

    public void setOnEditClickListener(View.OnClickListener listener) {
        llEdit.setOnClickListener(listener);
    }

    /**
     * The listener goes on the elevated frame, not on the label, so the whole button area is
     * clickable.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirm.setOnClickListener(listener);
    }

    public void setConfirmText(String text) {
        tvConfirm.setText(text);
    }

    public void setConfirmActive(boolean isActive) {
        // Only the text colour changes; the click listener stays attached, so the host has to
        // ignore taps while the button is inactive.
        if (isActive)
            tvConfirm.setTextColor(ContextCompat.getColor(context, R.color.application_theme_color));
        else
            tvConfirm.setTextColor(Color.parseColor("#dbdcdd"));
    }

    public void setOnMsgClickListener(View.OnClickListener listener) {
        // The listener is set on the whole message row, so tapping anywhere in it reaches the
        // host, which can then update the text with setMsg.
        llMsg.setOnClickListener(listener);
    }
}
