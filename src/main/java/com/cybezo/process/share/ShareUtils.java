/*
 * Builds the slash-separated, localized share-link summaries shown in the share screens, styles
 * the status icon and label for a share process, and provides the share watermark text, a random
 * verification code and an empty-tolerant string comparison. The two public description methods
 * pick one of three private summary builders from the link's share_category and its item. Each
 * builder, like the two public summary methods, reads the current user from AppDataCache and
 * appends segments in a fixed order: access, download or forward rights, validity, password, then
 * an optional watermark flag. The status view method works only by mutating the ImageView and
 * TextView it is given and returns nothing.
 */
package com.cybezo.process.share;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.Utils;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes.SharedLink;
import com.cybezo.model.access.Access;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.UserInfo;

import java.security.SecureRandom;

public class ShareUtils {

    /**
     * One SecureRandom shared by every call to generateVerificationCode; it is created once when
     * the class loads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private ShareUtils() {
    }

    /**
     * Chooses the preview-limit summary or the basic summary and returns that builder's string
     * unchanged.
     */
    public static String getShareLinkDescription(Context context, SharedLink sharedLink) {
        BaseItem item = sharedLink.item;

        // Category 2 always takes the preview-limit summary; category 1 takes it only when the
        // link has an item with is_share_management set, and the null check keeps a link without
        // an item on the basic path; every other category uses the basic summary.
        if (sharedLink.share_category == 2) {
            return buildPreviewLimitLinkSummary(context, sharedLink);
        } else if (sharedLink.share_category == 1 && item != null && item.is_share_management) {
            return buildPreviewLimitLinkSummary(context, sharedLink);
        } else {
            return buildBasicLinkSummary(context, sharedLink);
        }
    }

    /**
     * Same routing as getShareLinkDescription, except the non-basic cases go to
     * buildCompanyLinkSummary, which shows no preview or download counts.
     */
    public static String getShareLinkDescriptionAlt(Context context, SharedLink sharedLink) {
        BaseItem item = sharedLink.item;

        if (sharedLink.share_category == 2) {
            return buildCompanyLinkSummary(context, sharedLink);
        } else if (sharedLink.share_category == 1 && item != null && item.is_share_management) {
            return buildCompanyLinkSummary(context, sharedLink);
        } else {
            return buildBasicLinkSummary(context, sharedLink);
        }
    }

    /**
     * Company-style summary, for example
     * "only_company_member/previewable/valid_forever/has_not_set_pwd" for an enterprise user and a
     * company-access link that cannot be downloaded. The user from AppDataCache is dereferenced
     * without a check, so it must be non-null.
     */
    private static String buildCompanyLinkSummary(Context context, SharedLink sharedLink) {
        UserInfo userInfo = AppDataCache.getUserInfo();
        userInfo.getEnterprise();

        StringBuilder summaryBuilder = new StringBuilder();
        // Personal users get no access segment, so their summary begins directly with the preview
        // segment and has no leading slash.
        if (!userInfo.isPersonal_user()) {
            if (Access.collaborators.getValue().equals(sharedLink.access)) {
                summaryBuilder.append(context.getString(R.string.only_specific_company_member));
            } else if (Access.open_share.getValue().equals(sharedLink.access)) {
                summaryBuilder.append(context.getString(R.string.external_accessible));
            } else {
                if (sharedLink.is_share_link_public_access_disabled() || Access.company.getValue().equals(sharedLink.access)) {
                    summaryBuilder.append(context.getString(R.string.only_company_member));
                } else {
                    summaryBuilder.append(context.getString(R.string.anyone));
                }

            }
            // The access segment carries its own trailing slash, which is why the preview segment
            // below is appended without a leading one; every later segment adds its slash first.
            summaryBuilder.append("/");
        }

        // Two empty strings fill the count placeholders of previewable_and_downloadable, so no
        // preview or download counts appear in this summary.
        if (sharedLink.couldDownload()) {
            summaryBuilder.append(context.getString(R.string.previewable_and_downloadable, "", ""));
        } else {
            summaryBuilder.append(context.getString(R.string.previewable));
        }

        // A due_time of 0 means the link never expires. Any other value goes through Utils.toDate
        // before both the Utils.isBeforeNow check and the formatting.
        if (sharedLink.due_time == 0) {
            summaryBuilder.append("/");
            summaryBuilder.append(context.getString(R.string.valid_forever));
        } else {
            if (!Utils.isBeforeNow(Utils.toDate(sharedLink.due_time))) {
                String expire_by = TimeUtils.formatRemainingTime(context.getResources(),
                        Utils.toDate(sharedLink.due_time)).trim();
                summaryBuilder.append("/");
                summaryBuilder.append(context.getString(R.string.expire_by_days, expire_by));
            } else {
                summaryBuilder.append("/");
                summaryBuilder.append(context.getString(R.string.expired));
            }
        }

        // Exactly one password segment is always appended, so even the shortest summary ends in
        // either has_set_pwd or has_not_set_pwd.
        if (sharedLink.password_protected) {
            summaryBuilder.append("/");
            summaryBuilder.append(context.getString(R.string.has_set_pwd));
        } else {
            summaryBuilder.append("/");
            summaryBuilder.append(context.getString(R.string.has_not_set_pwd));
        }

        // The watermark segment is added only for open_share links; every other access value ends
        // the string at the password segment.
        if (Access.open_share.getValue().equals(sharedLink.access)) {
            if (sharedLink.is_open_share_watermark_protected) {
                summaryBuilder.append("/").append(context.getString(R.string.turn_on_watermark));
            } else {
                summaryBuilder.append("/").append(context.getString(R.string.unturn_on_watermark));
            }
        }
        return summaryBuilder.toString();
    }

    // 一段式获取摘要
    private static String buildBasicLinkSummary(Context context, SharedLink sharedLink) {
        // Basic summary, used by both description methods for any link that is not routed
        // elsewhere. Collaborator links and personal users skip the access segment entirely, so
        // for them the string starts with the download or forward segment.
        UserInfo userInfo = AppDataCache.getUserInfo();

        StringBuilder summaryBuilder = new StringBuilder();
        // 获取访问权限
        if (!Access.collaborators.getValue().equals(sharedLink.access) && !userInfo.isPersonal_user()) {
            // The disabled-public-access flag is checked first, so it overrides a null or open
            // access value; a null access otherwise counts as open and shows everyone_can_visit.
            if (sharedLink.is_share_link_public_access_disabled()) { // 禁止匿名访问
                summaryBuilder.append(context.getString(R.string.only_company_member_can_visit));
            } else if (sharedLink.access == null || Access.open.getValue().equals(sharedLink.access)) {// 公开访问返回null
                summaryBuilder.append(context.getString(R.string.everyone_can_visit));
            } else {
                summaryBuilder.append(context.getString(R.string.only_company_member_can_visit));
            }
            summaryBuilder.append("/");
        }

        // 获取下载权限
        if (userInfo.is_wechat_app_share_enabled && sharedLink.isFromWxApplet()) { // 企业开放小程序分享且发布来源为小程序。
            // When the enterprise allows mini-program sharing and the link came from the
            // mini-program, forward rights replace download rights: disable_forward gives
            // can_not_forward; otherwise a link that cannot be downloaded gives can_forward and
            // one that can gives can_forward_and_save.
            if (sharedLink.disable_forward) {
                summaryBuilder.append(context.getString(R.string.can_not_forward));
            } else {
                if (!sharedLink.disable_forward && !sharedLink.couldDownload()) {
                    summaryBuilder.append(context.getString(R.string.can_forward));
                } else {
                    summaryBuilder.append(context.getString(R.string.can_forward_and_save));
                }
            }
        } else {
            // Any other user or link source reports plain download rights from couldDownload.
            if (sharedLink.couldDownload()) {
                summaryBuilder.append(context.getString(R.string.downloadable));
            } else {
                summaryBuilder.append(context.getString(R.string.disabledownload));
            }
        }
        // 获取有效日期

        if (sharedLink.due_time == 0) {
            // Same three-way validity choice as in buildCompanyLinkSummary; the remaining-time
            // text is trimmed before it goes into the expire_by_days format.
            summaryBuilder.append("/");
            summaryBuilder.append(context.getString(R.string.valid_forever));
        } else {
            if (!Utils.isBeforeNow(Utils.toDate(sharedLink.due_time))) {
                String expire_by = TimeUtils.formatRemainingTime(context.getResources(),
                        Utils.toDate(sharedLink.due_time)).trim();
                summaryBuilder.append("/");
                summaryBuilder.append(context.getString(R.string.expire_by_days, expire_by));
            } else {
                summaryBuilder.append("/");
                summaryBuilder.append(context.getString(R.string.expired));
            }
        }

        if (sharedLink.password_protected) {
            summaryBuilder.append("/");
            summaryBuilder.append(context.getString(R.string.has_set_pwd));
        } else {
            summaryBuilder.append("/");
            summaryBuilder.append(context.getString(R.string.has_not_set_pwd));
        }

        // As in the other builders, only open_share links get the watermark-on or watermark-off
        // segment.
        if (Access.open_share.getValue().equals(sharedLink.access)) {
            if (sharedLink.is_open_share_watermark_protected) {
                summaryBuilder.append("/").append(context.getString(R.string.turn_on_watermark));
            } else {
                summaryBuilder.append("/").append(context.getString(R.string.unturn_on_watermark));
            }
        }
        return summaryBuilder.toString();
    }

    // 构建预览限制版链接摘要
    private static String buildPreviewLimitLinkSummary(Context context, SharedLink sharedLink) {
        // Preview-limit summary: like buildCompanyLinkSummary, but non-collaborator links also
        // show how many previews and downloads are allowed.
        UserInfo userInfo = AppDataCache.getUserInfo();

        StringBuilder summaryBuilder = new StringBuilder();
        // Here the public-access-disabled flag and company access are tested before open_share, so
        // an open_share link with public access disabled reads only_company_member, not
        // external_accessible.
        if (!userInfo.isPersonal_user()) {
            if (Access.collaborators.getValue().equals(sharedLink.access)) {
                summaryBuilder.append(context.getString(R.string.only_specific_company_member));
            } else {
                if (sharedLink.is_share_link_public_access_disabled() || Access.company.getValue().equals(sharedLink.access)) {
                    summaryBuilder.append(context.getString(R.string.only_company_member));
                } else if (Access.open_share.getValue().equals(sharedLink.access)) {
                    summaryBuilder.append(context.getString(R.string.external_accessible));
                } else {
                    summaryBuilder.append(context.getString(R.string.anyone));
                }
            }
            summaryBuilder.append("/");
        }

        // Collaborator links show no counts, with the placeholders filled by empty strings; every
        // other access value gets a count in parentheses for each allowed action.
        if (Access.collaborators.getValue().equals(sharedLink.access)) {
            if (sharedLink.couldDownload()) {
                summaryBuilder.append(context.getString(R.string.previewable_and_downloadable, "", ""));
            } else {
                summaryBuilder.append(context.getString(R.string.previewable));
            }
        } else {
            // 能预览但不能下载
            if (sharedLink.disable_download) {
                // With is_preview_limit set and preview_limit 5 the argument is "(5" followed by
                // the times text and ")"; without the flag it is the infinite_times text in
                // parentheses. The download count below is built the same way from
                // is_download_limit_v2 and download_limit_v2.
                summaryBuilder.append(context.getString(R.string.can_only_preview,
                        sharedLink.is_preview_limit ? "(" + sharedLink.preview_limit + context.getString(R.string.times) + ")" : "(" + context.getString(R.string.infinite_times) + ")"));
            } else {
                // 能预览且能下载
                summaryBuilder.append(context.getString(R.string.previewable_and_downloadable,
                        sharedLink.is_preview_limit ? "(" + sharedLink.preview_limit + context.getString(R.string.times) + ")" : "(" + context.getString(R.string.infinite_times) + ")",
                        sharedLink.is_download_limit_v2 ? "(" + sharedLink.download_limit_v2 + context.getString(R.string.times) + ")" : "(" + context.getString(R.string.infinite_times) + ")"
                ));
            }
        }

        // Validity segment, chosen as in the other builders: valid_forever for 0, expire_by_days
        // while the date is not yet past, expired once it is.
        if (sharedLink.due_time == 0) {
            summaryBuilder.append("/");
            summaryBuilder.append(context.getString(R.string.valid_forever));
        } else {
            if (!Utils.isBeforeNow(Utils.toDate(sharedLink.due_time))) {
                String expire_by = TimeUtils.formatRemainingTime(context.getResources(),
                        Utils.toDate(sharedLink.due_time)).trim();
                summaryBuilder.append("/");
                summaryBuilder.append(context.getString(R.string.expire_by_days, expire_by));
            } else {
                summaryBuilder.append("/");
                summaryBuilder.append(context.getString(R.string.expired));
            }
        }

        if (sharedLink.password_protected) {
            summaryBuilder.append("/");
            summaryBuilder.append(context.getString(R.string.has_set_pwd));
        } else {
            summaryBuilder.append("/");
            summaryBuilder.append(context.getString(R.string.has_not_set_pwd));
        }

        // The watermark flag is appended last, and only for open_share links.
        if (Access.open_share.getValue().equals(sharedLink.access)) {
            if (sharedLink.is_open_share_watermark_protected) {
                summaryBuilder.append("/").append(context.getString(R.string.turn_on_watermark));
            } else {
                summaryBuilder.append("/").append(context.getString(R.string.unturn_on_watermark));
            }
        }
        return summaryBuilder.toString();
    }


    /**
     * Produces the same segments as buildBasicLinkSummary, including the mini-program forward
     * case, but always stops after the password segment, so the watermark state never appears.
     */
    public static String getLinkSummaryWithoutWatermark(Context context, SharedLink sharedLink) {
        UserInfo userInfo = AppDataCache.getUserInfo();

        StringBuilder summaryBuilder = new StringBuilder();
        // 获取访问权限
        if (!Access.collaborators.getValue().equals(sharedLink.access) && !userInfo.isPersonal_user()) {
            // Public access disabled wins over any access value; a null or open access shows
            // everyone_can_visit, and anything else shows the company-only label.
            if (sharedLink.is_share_link_public_access_disabled()) { // 禁止匿名访问
                summaryBuilder.append(context.getString(R.string.only_company_member_can_visit));
            } else if (sharedLink.access == null || Access.open.getValue().equals(sharedLink.access)) {// 公开访问返回null
                summaryBuilder.append(context.getString(R.string.everyone_can_visit));
            } else {
                summaryBuilder.append(context.getString(R.string.only_company_member_can_visit));
            }
            summaryBuilder.append("/");
        }

        // Forward rights replace download rights only when both the enterprise setting and the
        // mini-program source are true.
        if (userInfo.is_wechat_app_share_enabled && sharedLink.isFromWxApplet()) { // 企业开放小程序分享且发布来源为小程序。
            if (sharedLink.disable_forward) {
                summaryBuilder.append(context.getString(R.string.can_not_forward));
            } else {
                if (!sharedLink.disable_forward && !sharedLink.couldDownload()) {
                    summaryBuilder.append(context.getString(R.string.can_forward));
                } else {
                    summaryBuilder.append(context.getString(R.string.can_forward_and_save));
                }
            }
        } else {
            if (sharedLink.couldDownload()) {
                summaryBuilder.append(context.getString(R.string.downloadable));
            } else {
                summaryBuilder.append(context.getString(R.string.disabledownload));
            }
        }

        // Validity segment: due_time 0 shows valid_forever; otherwise the date from Utils.toDate
        // decides between the remaining-time text and expired.
        if (sharedLink.due_time == 0) {
            summaryBuilder.append("/");
            summaryBuilder.append(context.getString(R.string.valid_forever));
        } else {
            if (!Utils.isBeforeNow(Utils.toDate(sharedLink.due_time))) {
                String expire_by = TimeUtils.formatRemainingTime(context.getResources(),
                        Utils.toDate(sharedLink.due_time)).trim();
                summaryBuilder.append("/");
                summaryBuilder.append(context.getString(R.string.expire_by_days, expire_by));
            } else {
                summaryBuilder.append("/");
                summaryBuilder.append(context.getString(R.string.expired));
            }
        }

        if (sharedLink.password_protected) {
            summaryBuilder.append("/");
            summaryBuilder.append(context.getString(R.string.has_set_pwd));
        } else {
            summaryBuilder.append("/");
            summaryBuilder.append(context.getString(R.string.has_not_set_pwd));
        }

        // No watermark segment is added, so the password segment always ends this string.
        return summaryBuilder.toString();
    }

    /**
     * Collaborator-style summary: the same preview and download count segments as
     * buildPreviewLimitLinkSummary, but the access labels use the can-visit strings and the result
     * ends at the password segment with no watermark flag.
     */
    public static String getCollaboratorLinkSummary(Context context, SharedLink sharedLink) {
        UserInfo userInfo = AppDataCache.getUserInfo();

        StringBuilder summaryBuilder = new StringBuilder();
        if (!userInfo.isPersonal_user()) {
            if (Access.collaborators.getValue().equals(sharedLink.access)) {
                summaryBuilder.append(context.getString(R.string.only_specific_company_member));
            } else if (sharedLink.is_share_link_public_access_disabled() || Access.company.getValue().equals(sharedLink.access)) {
                summaryBuilder.append(context.getString(R.string.only_company_member_can_visit));
            } else {
                summaryBuilder.append(context.getString(R.string.everyone_can_visit));
            }
            summaryBuilder.append("/");
        }

        // Collaborator links show preview or preview-and-download with empty count placeholders.
        if (Access.collaborators.getValue().equals(sharedLink.access)) {
            if (sharedLink.couldDownload()) {
                summaryBuilder.append(context.getString(R.string.previewable_and_downloadable, "", ""));
            } else {
                summaryBuilder.append(context.getString(R.string.previewable));
            }
        } else if (sharedLink.disable_download) { // 能预览但不能下载
            summaryBuilder.append(context.getString(R.string.can_only_preview,
                    sharedLink.is_preview_limit ? "(" + sharedLink.preview_limit + context.getString(R.string.times) + ")" : "(" + context.getString(R.string.infinite_times) + ")"
            ));
        } else { // 能预览且能下载
            summaryBuilder.append(context.getString(R.string.previewable_and_downloadable,
                    sharedLink.is_preview_limit ? "(" + sharedLink.preview_limit + context.getString(R.string.times) + ")" : "(" + context.getString(R.string.infinite_times) + ")",
                    sharedLink.is_download_limit_v2 ? "(" + sharedLink.download_limit_v2 + context.getString(R.string.times) + ")" : "(" + context.getString(R.string.infinite_times) + ")"
            ));
        }

        // Validity: 0 shows valid_forever; a date not yet past shows the trimmed remaining time; a
        // past date shows expired.
        if (sharedLink.due_time == 0) {
            summaryBuilder.append("/");
            summaryBuilder.append(context.getString(R.string.valid_forever));
        } else {
            if (!Utils.isBeforeNow(Utils.toDate(sharedLink.due_time))) {
                String expire_by = TimeUtils.formatRemainingTime(context.getResources(),
                        Utils.toDate(sharedLink.due_time)).trim();
                summaryBuilder.append("/");
                summaryBuilder.append(context.getString(R.string.expire_by_days, expire_by));
            } else {
                summaryBuilder.append("/");
                summaryBuilder.append(context.getString(R.string.expired));
            }
        }

        // Password segment, always appended last in this summary.
        if (sharedLink.password_protected) {
            summaryBuilder.append("/");
            summaryBuilder.append(context.getString(R.string.has_set_pwd));
        } else {
            summaryBuilder.append("/");
            summaryBuilder.append(context.getString(R.string.has_not_set_pwd));
        }
        return summaryBuilder.toString();
    }

    /**
     * Calls the full version with ignore_fail false, so open-share statuses 0, 2 and 3 show their
     * own labels.
     */
    public static void updateShareStatusView(Context context, ShareProcess shareProcess, ImageView iconStatus, TextView labelStatus) {
        updateShareStatusView(context, shareProcess, iconStatus, labelStatus, false);
    }

    /**
     * Sets icon, tint and label for a share process. Open-share links are checked first against
     * open_share_status and the process flags, in an order where the first match sets the views
     * and returns; all other links, and open-share links that no check matched, fall through to
     * the general expired, closed or invalid logic.
     */
    public static void updateShareStatusView(Context context, ShareProcess shareProcess, ImageView iconStatus, TextView labelStatus, boolean ignore_fail) {
        // share_link is dereferenced without a check, so the process must carry a non-null link.
        SharedLink shareLink = shareProcess.share_link;
        // Both views are made visible first because a previous call on a reused view may have
        // hidden them; only the ignore_fail branches below hide them again.
        iconStatus.setVisibility(View.VISIBLE);
        labelStatus.setVisibility(View.VISIBLE);
        // The comparison ignores case, and a null access does not match, so such a link goes
        // straight to the general logic.
        if (Access.open_share.getValue().equalsIgnoreCase(shareLink.access)) {
            // These status checks run before the process flags, so with ignore_fail false a status
            // of 2 shows failure and 3 shows close even when the process is expired, closed or
            // invalid.
            if (!ignore_fail && shareLink.open_share_status == 2) {
                iconStatus.setImageResource(R.drawable.vc_process_close);
                DrawableCompat.setTint(iconStatus.getDrawable().mutate(), Color.parseColor("#ff5555"));
                labelStatus.setTextColor(Color.parseColor("#ff5555"));
                labelStatus.setText(context.getString(R.string.failure));
                return;
            } else if (!ignore_fail && shareLink.open_share_status == 3) {
                iconStatus.setImageResource(R.drawable.vc_process_close);
                DrawableCompat.setTint(iconStatus.getDrawable().mutate(), Color.parseColor("#848484"));
                labelStatus.setTextColor(Color.parseColor("#848484"));
                labelStatus.setText(context.getString(R.string.close));
                return;
            } else if (!shareProcess.is_valid
                    || shareProcess.is_expired
                    || shareProcess.is_closed) {
                // With ignore_fail true a failed status (2) on an invalid, expired or closed
                // process hides the views instead of showing is_closed.
                if (ignore_fail && shareLink.open_share_status == 2) {
                    iconStatus.setVisibility(View.GONE);
                    labelStatus.setVisibility(View.GONE);
                } else {
                    iconStatus.setImageResource(R.drawable.vc_process_close);
                    DrawableCompat.setTint(iconStatus.getDrawable().mutate(), Color.parseColor("#848484"));
                    labelStatus.setTextColor(Color.parseColor("#848484"));
                    labelStatus.setText(context.getString(R.string.is_closed));
                }
                return;
            } else if (!ignore_fail && shareLink.open_share_status == 0) {
                // Status 0 shows the creating label, but only when failures are not ignored and
                // the process passed the flag checks above.
                iconStatus.setImageResource(R.drawable.vc_process_time);
                DrawableCompat.setTint(iconStatus.getDrawable().mutate(), Color.parseColor("#FF9526"));
                labelStatus.setTextColor(Color.parseColor("#FF9526"));
                labelStatus.setText(R.string.share_v2_creating);
                return;
            } else if (ignore_fail && shareLink.open_share_status == 3) {
                // With ignore_fail true, status 3 still shows close once the process flags have
                // not matched.
                iconStatus.setImageResource(R.drawable.vc_process_close);
                DrawableCompat.setTint(iconStatus.getDrawable().mutate(), Color.parseColor("#848484"));
                labelStatus.setTextColor(Color.parseColor("#848484"));
                labelStatus.setText(context.getString(R.string.close));
                return;
            } else if (ignore_fail && shareLink.open_share_status != 1) {
                // With ignore_fail true any status other than 1 hides both views, so status 2 on a
                // valid process shows nothing; status 1 falls through to the general logic.
                iconStatus.setVisibility(View.GONE);
                labelStatus.setVisibility(View.GONE);
                return;
            }
        }
        // Expired or closed wins over invalid: a process that is both expired and invalid shows
        // is_closed.
        if (shareProcess.is_expired
                || shareProcess.is_closed) {
            iconStatus.setImageResource(R.drawable.vc_process_close);
            DrawableCompat.setTint(iconStatus.getDrawable().mutate(), Color.parseColor("#848484"));
            labelStatus.setTextColor(Color.parseColor("#848484"));
            labelStatus.setText(context.getString(R.string.is_closed));
        } else {
            // Only a valid, unexpired, open process reaches the remaining-time label below.
            if (!shareProcess.is_valid) {
                iconStatus.setImageResource(R.drawable.vc_process_invalid);
                DrawableCompat.setTint(iconStatus.getDrawable().mutate(), Color.parseColor("#dbdcdd"));
                labelStatus.setTextColor(Color.parseColor("#dbdcdd"));
                labelStatus.setText(context.getString(R.string.is_invalid));
            } else {
                if (Access.open_share.getValue().equalsIgnoreCase(shareProcess.share_link.access)) {
                    iconStatus.setImageResource(R.drawable.vc_process_time);
                    DrawableCompat.setTint(iconStatus.getDrawable().mutate(), Color.parseColor("#00cf72"));
                    labelStatus.setTextColor(Color.parseColor("#00cf72"));
                } else {
                    iconStatus.setImageResource(R.drawable.vc_process_time);
                    DrawableCompat.setTint(iconStatus.getDrawable().mutate(), Color.parseColor("#00cf72"));
                    labelStatus.setTextColor(Color.parseColor("#00cf72"));
                }
                // expired is multiplied by 1000L to give the millisecond value java.util.Date
                // expects; the long literal keeps the product from overflowing, since
                // 1,700,000,000 times 1000 exceeds the int range but fits in a long.
                AppDebug.debug("expire:", TimeUtils.format(new java.util.Date(shareProcess.expired * 1000L), "yyyy-MM-dd HH:mm:ss"));
                labelStatus.setText(context.getString(R.string.expire_by_days,
                        TimeUtils.formatRemainingTime(context.getResources(),
                                Utils.toDate(shareLink.due_time)).trim()));
                // This text replaces the one set just above. A due_time of 0 shows the forever
                // label; otherwise the expired label when Utils.isBeforeNow is true, else the days text.
                labelStatus.setText(shareLink.due_time == 0 ? context.getString(R.string.valid_forever)
                        : Utils.isBeforeNow(Utils.toDate(shareLink.due_time)) ? context.getString(R.string.expired) : context.getString(R.string.expire_by_days,
                        TimeUtils.formatRemainingTime(context.getResources(),
                                Utils.toDate(shareLink.due_time)).trim()));
            }
        }
    }

    /**
     * Builds the watermark text from the item's two switches: customize and creator account
     * together give "<login> + <custom content>", customize alone gives the custom content,
     * creator account alone gives the login, and neither gives an empty string. The user from
     * AppDataCache is read only when the creator-account switch is on.
     */
    public static String getWatermarkText(Context context, BaseItem baseItem) {
        UserInfo userInfo = AppDataCache.getUserInfo();
        String watermarkText;
        // The customize switch is tested first; the creator-account switch then decides whether
        // the user's login is included.
        if (baseItem.is_share_watermark_customize_content_switch) {
            if (baseItem.is_share_watermark_creator_account) {
                watermarkText = userInfo.getLogin() + " + " + baseItem.share_watermark_customize_content;
            } else {
                watermarkText = baseItem.share_watermark_customize_content;
            }
        } else {
            if (baseItem.is_share_watermark_creator_account) {
                watermarkText = userInfo.getLogin();
            } else {
                watermarkText = "";
            }
        }
        return watermarkText;
    }

    // 生成4位验证码，字母与数字各至少出现一次后再随机补足
    public static String generateVerificationCode() {
        // Each pass appends one character until the length reaches 4. Digits come from 1 to 9 and
        // letters from a 25-letter lowercase set without the letter o, each index drawn with
        // nextInt over that string's length.
        StringBuilder builder = new StringBuilder();
        int letterCount = 0;
        int numCount = 0;
        while (builder.length() < 4) {
            // Once either kind has appeared twice, the other kind is forced, so the code always
            // holds exactly two letters and two digits in random order; for example, two letters
            // drawn first force the last two characters to be digits.
            if (letterCount >= 2) {
                builder.append("123456789".charAt(RANDOM.nextInt(9)));
                numCount++;
            } else if (numCount >= 2) {
                builder.append("abcdefghijklmnpqrstuvwxyz".charAt(RANDOM.nextInt(25)));
                letterCount++;
            } else if (RANDOM.nextBoolean()) {
                builder.append("abcdefghijklmnpqrstuvwxyz".charAt(RANDOM.nextInt(25)));
                letterCount++;
            } else {
                builder.append("123456789".charAt(RANDOM.nextInt(9)));
                numCount++;
            }
        }
        return builder.toString();
    }

    /**
     * Returns true for two empty values or two equal strings; TextUtils.isEmpty counts both null
     * and "" as empty, so null and "" compare equal.
     */
    public static boolean isEqualOrBothEmpty(String str1, String str2) {
        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            return true;
        }
        // Exactly one empty side means the strings differ, and this check keeps equals from being
        // called on a null str1.
        if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) {
            return false;
        }
        // Both are non-empty here, so equals compares them case-sensitively: "Ab" and "ab" give
        // false.
        return str1.equals(str2);
    }
}
