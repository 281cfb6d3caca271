/*
 * Routes the permission screen's UI events into the activity's presenter, mapping each toggle,
 * counter and text change to a presenter setter. The count switches also seed a starting count, so
 * that a limit being enabled does not stay at zero or below.
 */
package com.cybezo.process.share

import android.text.TextUtils
import android.view.View
import com.cybezo.model.DataTypes

class ShareV2PermissionListener(private val activity: ShareV2PermissionActivity) : ShareV2PermissionActivity.ViewInterface {

    override fun onPreviewEnabled(view: View) {
        activity.presenter().setPreviewEnabled(true)
    }

    override fun onPreviewDisabled(view: View) {
        activity.presenter().setPreviewEnabled(false)
    }

    override fun onDownloadOptionOff(view: View) {
        activity.presenter().setDownloadEnabled(false)
    }

    override fun onDownloadOptionOn(view: View) {
        activity.presenter().setDownloadEnabled(true)
        // Turning downloads on also clears the download limit, unless the share item forces
        // operation limits.
        if (!activity.shareInfo().item.is_share_force_op_limit_switch)
            activity.presenter().setDownloadLimitEnabled(false)
    }

    override fun onExpireTimeChanged(time: Long) {
        activity.presenter().setExpireTime(time)
    }

    override fun onPreviewLimitSwitched(view: View, checked: Boolean) {
        activity.presenter().setPreviewLimitEnabled(checked)
    }

    override fun onPreviewCountSwitched(view: View, checked: Boolean) {
        activity.presenter().setPreviewCountEnabled(checked)
        // A positive count from defaultLimits replaces the current count even when the switch is
        // being turned off.
        if (activity.defaultLimits().previewCount() > 0)
            activity.presenter().setPreviewCount(activity.defaultLimits().previewCount())
        // Fallback when enabling with no positive count: the share item's default limit comes
        // first, then the built-in constant. For example, a defaultLimits count of 0 and an item
        // limit of 5 give a count of 5.
        if (checked && activity.presenter().previewCount() <= 0) {
            if (activity.shareInfo().item.share_default_preview_limit > 0)
                activity.presenter().setPreviewCount(activity.shareInfo().item.share_default_preview_limit)
            else activity.presenter().setPreviewCount(DataTypes.SharedLink.DEFAULT_PREVIEW_COUNT)
        }
    }

    override fun onPreviewCountChanged(oldCount: Int, newCount: Int) {
        activity.presenter().setPreviewCount(newCount)
    }

    override fun onDownloadCountSwitched(view: View, checked: Boolean) {
        // The switch drives the download limit flag, which is the same flag that
        // onDownloadOptionOn clears.
        activity.presenter().setDownloadLimitEnabled(checked)
        if (activity.defaultLimits().downloadCount() > 0)
            activity.presenter().setDownloadCount(activity.defaultLimits().downloadCount())
        // This follows the same seeding order as the preview count, applied to the download count:
        // the defaultLimits value, then the item's default limit, then the constant.
        if (checked && activity.presenter().downloadCount() <= 0) {
            if (activity.shareInfo().item.share_default_download_limit > 0)
                activity.presenter().setDownloadCount(activity.shareInfo().item.share_default_download_limit)
            else activity.presenter().setDownloadCount(DataTypes.SharedLink.DEFAULT_DOWNLOAD_COUNT)
        }
    }

    override fun onDownloadCountChanged(oldCount: Int, newCount: Int) {
        activity.presenter().setDownloadCount(newCount)
    }

    override fun onPasswordChanged(pre: String, now: String) {
        activity.presenter().setPassword(now)
    }

    override fun onWatermarkChanged(pre: String, now: String) {
        activity.presenter().setWatermark(now)
        // The watermark is enabled exactly when its text is non-empty.
        activity.presenter().setWatermarkEnabled(!TextUtils.isEmpty(now))
    }
}
