/*
 * Edits the access settings of a shared link: who can open it (company or everyone), expiry,
 * preview and download counts, whether downloading is allowed, a password and a watermark.
 * onCreate reads a SharedLink from saved state or the intent and builds two Permission copies from
 * it: one kept as a baseline and one that is edited. A ViewHolder binds the edited copy to the
 * views, writes every user change straight into it, and reports each change through ViewInterface
 * so the action bar can turn Save on or off through canSubmit. Saving writes the edited copy back
 * into the SharedLink and returns it with RESULT_OK. Open shares of folders are saved only after
 * the folder's file count has been checked against the enterprise maximum; that count is fetched
 * from the server when it was not passed in.
 */
package com.cybezo.process.share

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.constraint.Group
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.cybezo.R
import com.cybezo.api.ShareLinkApi
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.baseutils.TimeUtils
import com.cybezo.base.common.MenuItemBean
import com.cybezo.base.dialog.LoadingBuilder
import com.cybezo.base.dialog.base.DialogBuilder
import com.cybezo.base.dialog.base.DialogContent
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.base.dialog.toast.ToastType
import com.cybezo.base.framework.BaseActionBarActivity
import com.cybezo.base.framework.BaseActivity
import com.cybezo.model.AppDataCache
import com.cybezo.model.DataTypes.SharedLink
import com.cybezo.model.SpaceType
import com.cybezo.model.access.Access
import com.cybezo.model.item.BaseItem
import com.cybezo.model.process.FolderChildCountResp
import com.cybezo.model.user.EnterpriseInfo
import com.cybezo.net.scene.NetEngine
import com.cybezo.widget.datetimepicker.date.DatePickerDialog
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl
import com.cybezo.widget.switchbutton.SwitchButton
import com.cybezo.widget.view.DateTimeSet
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.io.Serializable
import java.util.Date
import org.joda.time.DateTime

/**
 * Holds the screen state. The action bar must be rebuilt after any change to newPermission, and
 * every ViewInterface callback does that.
 */
class ShareV2PermissionActivity : BaseActionBarActivity() {
    /**
     * Bundle key for the optional folder file count. Both the intent extras and the saved state
     * are read with this key.
     */
    val childCountKey = "folder_child_count"

    /**
     * Holds the folder-count request so that onDestroy can dispose it.
     */
    private val disposables = CompositeDisposable()
    /**
     * Every callback only rebuilds the action bar, which re-evaluates canSubmit. The arguments are
     * ignored, except the due time, which is checked first so that a past date raises the expiry
     * dialog.
     */
    private val listener = object : ViewInterface {
        override fun onDateClicked(view: View) {
            initActionContent()
        }

        override fun onDateRangeSet(start: Int, end: Int) {
            initActionContent()
        }

        override fun onAutoPasswordClicked(view: View) {
            initActionContent()
        }

        override fun onDueTimeChanged(dueTime: Long) {
            if (!isDueTimeValid(dueTime)) {
                showExpiredDialog()
            }
            initActionContent()
        }

        override fun onPreviewRangeSet(min: Int, max: Int) {
            initActionContent()
        }

        override fun onSwitchChecked(view: View, checked: Boolean) {
            initActionContent()
        }

        override fun onPasswordChanged(beforeChange: String, currentText: String) {
            initActionContent()
        }

        override fun onScopeChecked(view: View, checked: Boolean) {
            initActionContent()
        }

        override fun onScopeClicked(view: View) {
            initActionContent()
        }

        override fun onOptionClicked(view: View) {
            initActionContent()
        }

        override fun onOptionChecked(view: View, checked: Boolean) {
            initActionContent()
        }

        override fun onWatermarkChanged(beforeChange: String, currentText: String) {
            initActionContent()
        }
    }
    /**
     * Created in onCreate. It shares the newPermission instance, so the ViewHolder's edits land
     * directly in the object that is saved.
     */
    private lateinit var viewHolder: ViewHolder

    private lateinit var sharedLink: SharedLink
    /**
     * Baseline for hasUnsavedChanges. It is never edited after onCreate.
     */
    private lateinit var oldPermission: Permission
    private lateinit var newPermission: Permission
    /**
     * If this is null, confirmPermission fetches the count from the server before an open-share
     * folder can be saved.
     */
    private var folderChildCount: FolderChildCountResp? = null
    private lateinit var enterpriseInfo: EnterpriseInfo

    override fun getPageName(): String = ShareV2PermissionActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_permission_v2)
        // Enterprise rules (open-share switches, maximum file count, default and maximum due
        // times) come from the cached user info.
        enterpriseInfo = AppDataCache.getUserInfo().enterprise
        // After recreation the saved bundle takes precedence over the intent. A missing SharedLink
        // makes the cast throw, so the link is required in one source or the other.
        if (savedInstanceState != null) {
            sharedLink = savedInstanceState.getSerializable("SharedLink") as SharedLink
            folderChildCount = savedInstanceState.getSerializable(childCountKey) as FolderChildCountResp?
        } else {
            sharedLink = intent.getSerializableExtra("SharedLink") as SharedLink
            folderChildCount = intent.getSerializableExtra(childCountKey) as FolderChildCountResp?
        }
        // Two separate instances are built from the same link, so edits to newPermission leave
        // oldPermission untouched. The two are compared field by field.
        oldPermission = Permission.fromSharedLink(sharedLink)
        newPermission = Permission.fromSharedLink(sharedLink)
        val item = sharedLink.item
        // Only the edited copy is adjusted. If a forced limit, cap, password or watermark changes
        // any field here, the screen starts out with unsaved changes.
        applyItemLimits(newPermission, item)
        // The activity itself is the ViewHolder's context. showDatePicker relies on this when it
        // casts the context to BaseActivity.
        viewHolder = ViewHolder(findViewById(R.id.root), this, listener)
        viewHolder.bind(newPermission, sharedLink, enterpriseInfo)
    }

    /**
     * Only the link is written here. On recreation, onCreate rebuilds both Permission objects from
     * it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("SharedLink", sharedLink)
    }

    /**
     * Text watchers are detached and any running folder-count request is disposed, so its
     * callbacks do not touch a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewHolder.unbindWatchers()
        disposables.clear()
    }

    /**
     * Builds fresh action bar parameters on each call. Save is enabled only while canSubmit holds,
     * and it runs confirmPermission. The back arrow goes through onBackPressed, so it gets the
     * same unsaved-changes prompt.
     */
    override fun initActionContent(): Boolean {
        oldPermission?.let {
            ActionLayoutManager.Params.builder().run {
                title(getString(R.string.accessSet))
                rightText(getString(R.string.save))
                rightClickListener(View.OnClickListener { confirmPermission() })
                rightEnabled(canSubmit())
                leftClickListener(View.OnClickListener { onBackPressed() })
                actionLayoutManager!!.setParams(build())
            }
            return true
        }
        return false
    }

    /**
     * Adjusts a Permission to the item's share rules. With forced limits, both limits are switched
     * on, and a count that is zero or above the maximum is replaced by the item default, or by the
     * app default when the item default is 0. For example, count 0 with max 50 and default 10
     * becomes 10.
     */
    private fun applyItemLimits(permission: Permission, item: BaseItem) {
        if (item.is_share_force_op_limit_switch) {
            permission.previewLimited = true
            if (permission.previewLimit <= 0 || (item.share_max_preview_limit > 0 && permission.previewLimit > item.share_max_preview_limit)) {
                permission.previewLimit = if (item.share_default_preview_limit > 0) item.share_default_preview_limit else SharedLink.DEFAULT_PREVIEW_COUNT
            }

            permission.downloadLimited = true
            if (permission.downloadLimit <= 0 || (item.share_max_download_limit > 0 && permission.downloadLimit > item.share_max_download_limit)) {
                permission.downloadLimit = if (item.share_default_download_limit > 0) item.share_default_download_limit else SharedLink.DEFAULT_DOWNLOAD_COUNT
            }
        }

        // Applies the cap whether or not limits are forced. For example, count 80 with max 50
        // becomes 50, and a forced default of 100 over max 50 also ends at 50. A max of 0 means
        // there is no cap.
        if (item.share_max_preview_limit > 0 && permission.previewLimit > item.share_max_preview_limit) {
            permission.previewLimit = item.share_max_preview_limit
        }
        if (item.share_max_download_limit > 0 && permission.downloadLimit > item.share_max_download_limit) {
            permission.downloadLimit = item.share_max_download_limit
        }
        // An item that requires a password gets a generated code when the link has none, so a
        // forced-password link can be saved straight away.
        if (item.is_share_force_passwd_switch && TextUtils.isEmpty(permission.password)) {
            val password = ShareUtils.generateVerificationCode()
            permission.password = password
        }

        // Only company-scope links get the watermark text here when the item requires custom or
        // creator-account watermarks. Open shares are left unchanged.
        if (!permission.openShare && (item.is_share_watermark_customize_content_switch || item.is_share_watermark_creator_account)) {
            permission.watermarkEnabled = true
            permission.watermarkContent = ShareUtils.getWatermarkText(this, item)
        }
    }

    /**
     * Works in seconds. 0 means valid forever and always passes. Otherwise the due time must not
     * be before now: for example, 999 against a current 1000 seconds fails, and negative values
     * fail too.
     */
    private fun isDueTimeValid(dueTime: Long): Boolean {
        return if (dueTime == 0L) {
            true
        } else {
            dueTime >= Date().time / 1000
        }
    }

    /**
     * Decides whether Save is enabled. An enabled limit must be positive. A limit above the item
     * maximum blocks saving even when that limit is switched off, so previewLimited false with
     * count 80 and max 50 returns false. A forced password must be non-empty.
     */
    private fun canSubmit(): Boolean {
        val item = sharedLink.item
        if (newPermission.previewLimited) {
            if (newPermission.previewLimit <= 0) {
                return false
            }
        }
        if (newPermission.downloadLimited) {
            if (newPermission.downloadLimit <= 0) {
                return false
            }
        }
        if (item.share_max_preview_limit > 0) {
            if (newPermission.previewLimit > item.share_max_preview_limit) {
                return false
            }
        }
        if (item.share_max_download_limit > 0) {
            if (newPermission.downloadLimit > item.share_max_download_limit) {
                return false
            }
        }
        if (item.is_share_force_passwd_switch) {
            if (TextUtils.isEmpty(newPermission.password)) {
                return false
            }
        }
        return true
    }

    /**
     * A single-button error dialog that cannot be cancelled and only dismisses itself. It does not
     * change the due time, so the user has to pick a new date.
     */
    private fun showExpiredDialog() {
        DialogBuilder.builder().title(getString(R.string.tips)).positiveText(getString(R.string.setting)).alertType(DialogBuilder.ALERT_TYPE.ERROR)
                .clickListener(DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                .content(DialogContent.TextTips(context).text(getString(R.string.share_link_invalid_and_reset_end_date))).cancelable(false).build().show(supportFragmentManager, "expired")
    }

    /**
     * With unsaved changes, a bottom menu asks before leaving. Its confirm item ("not save")
     * finishes with RESULT_CANCELED. Its cancel item ("save") runs confirmPermission and is
     * enabled only if canSubmit held when the menu was built.
     */
    override fun onBackPressed() {
        if (hasUnsavedChanges()) {
            val title = getString(R.string.sure_save_edit)
            val confirmText = getString(R.string.not_save)
            val cancelText = getString(R.string.save)
            val dialog: BottomSlidingNewDialog = createBottomMenu(title, confirmText, cancelText)
            dialog.setOnConfirmClickedListener {
                dialog.dismissDialog()
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            dialog.setOnCancelClickedListener {
                dialog.dismissDialog()
                confirmPermission()
            }
            dialog.show(self as OptionDialogManagerImpl, "savepermissions")
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Relies on Permission.equals, which compares all eleven fields.
     */
    private fun hasUnsavedChanges(): Boolean {
        return oldPermission != newPermission
    }

    /**
     * An empty string drops that item, and null is passed to the factory in its place. The cancel
     * item takes its enabled state from canSubmit at the time it is created. Items are passed as
     * title, confirm, cancel and then any extras.
     */
    private fun createBottomMenu(title: String, confirm: String, cancel: String, vararg items: MenuItemBean?): BottomSlidingNewDialog {
        val titleItem = if (TextUtils.isEmpty(title)) null
        else MenuItemBean(MenuItemBean.MenuType.title).setText(title).setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(context, R.color.apapter_item_subtitle))
        val cancelItem = if (TextUtils.isEmpty(cancel)) null
        else MenuItemBean(MenuItemBean.MenuType.cancel).setEnable(canSubmit()).setGravity(Gravity.CENTER).setText(cancel)
        val confirmItem = if (TextUtils.isEmpty(confirm)) null
        else MenuItemBean(MenuItemBean.MenuType.confirm).setGravity(Gravity.CENTER).setText(confirm)
        return SlidingMenuFactory(this).create(titleItem, confirmItem, cancelItem, *items)
    }

    /**
     * Finishes the screen with the edited settings. Open-share folders first go through
     * checkFolderCount and return early, so the save happens there or not at all.
     */
    @SuppressLint("CheckResult")
    fun confirmPermission() {
        val item = sharedLink.item
        if (item.isFolder && newPermission.openShare) {
            // A local copy lets the nullable property be smart-cast.
            val folderChildCount = folderChildCount
            if (folderChildCount != null) {
                checkFolderCount(folderChildCount)
            } else {
                // A tagged loading dialog is shown. Both callbacks find it again by tag and close
                // it with dismissAllowingStateLoss, which also works after the activity's state
                // has been saved.
                LoadingBuilder.builder().message(getString(R.string.loading)).build().show(supportFragmentManager, "queryFolderChildCount")
                // Results are handled on the main thread because they touch fragments and may
                // finish the activity. If the request fails, a toast is shown and the screen stays
                // open.
                val disposable = NetEngine.request(ShareLinkApi.getFolderFileCount(sharedLink.item.id)).observe().observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<FolderChildCountResp> {
                    (supportFragmentManager.findFragmentByTag("queryFolderChildCount") as? DialogFragment)?.dismissAllowingStateLoss()
                    checkFolderCount(it)
                }, Consumer<Throwable> {
                    (supportFragmentManager.findFragmentByTag("queryFolderChildCount") as? DialogFragment)?.dismissAllowingStateLoss()
                    MessageToast.showResText(this@ShareV2PermissionActivity, R.string.share_v2_over_check_failure)
                })
                disposables.add(disposable)
            }
            return
        }

        showToast(getString(R.string.permission_has_updated), ToastType.info)
        val intent = Intent()
        // toSharedLink fills in the same link object and returns it, so the result keeps the item
        // and every field that Permission does not cover.
        sharedLink = newPermission.toSharedLink(sharedLink)
        intent.putExtra("SharedLink", sharedLink)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The limit is strict: with a maximum of 1000, a folder of 1000 files saves, and 1001 shows
     * the over-limit message and keeps the screen open.
     */
    fun checkFolderCount(childCount: FolderChildCountResp) {
        if (childCount.file_count > enterpriseInfo.open_share_max_file_count) {
            MessageToast.showText(this, getString(R.string.share_v2_over_max_count_format, enterpriseInfo.open_share_max_file_count))
        } else {
            showToast(getString(R.string.permission_has_updated), ToastType.info)
            val intent = Intent()
            sharedLink = newPermission.toSharedLink(sharedLink)
            intent.putExtra("SharedLink", sharedLink)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * A flat, editable copy of the link's access settings. Values are converted to and from
     * SharedLink by toSharedLink and fromSharedLink.
     */
    private class Permission : Serializable {
        var openShare = false
        var disableDownload = false
        var dueTime = 0L
        var previewLimited = false
        var watermarkProtected = false
        var downloadLimited = false
        var watermarkEnabled = false
        /**
         * These defaults apply only until fromSharedLink overwrites every field.
         */
        var previewLimit = SharedLink.DEFAULT_PREVIEW_COUNT
        var downloadLimit = SharedLink.DEFAULT_DOWNLOAD_COUNT
        /**
         * An empty string means no password. toSharedLink turns it into password_protected =
         * false.
         */
        var password = ""
        var watermarkContent = ""

        /**
         * Compares all eleven fields by value, so two separately built copies of the same link are
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            if (other is Permission) {
                if (other.openShare == this.openShare
                        && other.disableDownload == this.disableDownload
                        && other.dueTime == this.dueTime
                        && other.previewLimited == this.previewLimited
                        && other.previewLimit == this.previewLimit
                        && other.downloadLimited == this.downloadLimited
                        && other.downloadLimit == this.downloadLimit
                        && other.password == this.password
                        && other.watermarkEnabled == this.watermarkEnabled
                        && other.watermarkContent == this.watermarkContent
                        && other.watermarkProtected == this.watermarkProtected
                ) {
                    return true
                }
            }
            return false
        }

        /**
         * Hashes the same eleven fields with the usual 31 multiplier, so it stays consistent with
         * equals.
         */
        override fun hashCode(): Int {
            var result = openShare.hashCode()
            result = 31 * result + disableDownload.hashCode()
            result = 31 * result + dueTime.hashCode()
            result = 31 * result + previewLimited.hashCode()
            result = 31 * result + previewLimit.hashCode()
            result = 31 * result + downloadLimited.hashCode()
            result = 31 * result + downloadLimit.hashCode()
            result = 31 * result + password.hashCode()
            result = 31 * result + watermarkEnabled.hashCode()
            result = 31 * result + watermarkContent.hashCode()
            result = 31 * result + watermarkProtected.hashCode()
            return result
        }

        /**
         * Writes into the given link and returns it. Open share copies watermarkProtected into
         * both watermark flags, and company scope clears both. A limit's count is written only
         * while that limit is on, so a switched-off limit leaves the link's previous count in
         * place.
         */
        fun toSharedLink(sharedLink: SharedLink): SharedLink {
            if (this.openShare) {
                sharedLink.is_open_share_watermark_protected = watermarkProtected
                sharedLink.openWaterMark = watermarkProtected
                sharedLink.access = Access.open_share.getValue()
            } else {
                sharedLink.access = Access.company.getValue()
                sharedLink.is_open_share_watermark_protected = false
                sharedLink.openWaterMark = false
            }
            Log.d("share", Access.open_share.getValue())
            sharedLink.disable_download = disableDownload
            sharedLink.due_time = dueTime
            sharedLink.is_preview_limit = previewLimited
            if (previewLimited) {
                sharedLink.preview_limit = previewLimit
            }
            sharedLink.is_download_limit_v2 = downloadLimited
            if (downloadLimited) {
                sharedLink.download_limit_v2 = downloadLimit
            }
            // The protection flag follows whether the text is empty, so clearing the field also
            // clears password_protected.
            if (TextUtils.isEmpty(password)) {
                sharedLink.password_protected = false
                sharedLink.password = ""
            } else {
                sharedLink.password_protected = true
                sharedLink.password = password
            }
            // The custom-content flag is derived from whether the text is empty. watermarkEnabled
            // itself is not written to the link.
            if (TextUtils.isEmpty(watermarkContent)) {
                sharedLink.is_watermark_customize_content = false
                sharedLink.watermark_customize_content = ""
            } else {
                sharedLink.is_watermark_customize_content = true
                sharedLink.watermark_customize_content = watermarkContent
            }
            return sharedLink
        }

        companion object {
            /**
             * openShare is true only when the access value equals the open-share value exactly. A
             * null or empty password becomes "". Watermark text is loaded only when openWaterMark
             * is set.
             */
            fun fromSharedLink(sharedLink: SharedLink): Permission {
                val permission = Permission()
                permission.openShare = sharedLink.access == Access.open_share.getValue()
                permission.disableDownload = sharedLink.disable_download
                permission.dueTime = sharedLink.due_time
                permission.previewLimited = sharedLink.is_preview_limit
                permission.previewLimit = sharedLink.preview_limit
                permission.downloadLimited = sharedLink.is_download_limit_v2
                permission.downloadLimit = sharedLink.download_limit_v2
                permission.password = if (TextUtils.isEmpty(sharedLink.password)) "" else sharedLink.password
                permission.watermarkEnabled = sharedLink.is_watermark_customize_content
                permission.watermarkContent = if (sharedLink.openWaterMark) sharedLink.watermark_customize_content else ""
                permission.watermarkProtected = sharedLink.is_open_share_watermark_protected
                return permission
            }
        }
    }

    /**
     * Change notifications sent from the ViewHolder to the activity. Each one is sent after the
     * Permission field has already been updated.
     */
    private interface ViewInterface {
        fun onDateClicked(view: View)
        fun onDateRangeSet(start: Int, end: Int)
        fun onAutoPasswordClicked(view: View)
        fun onDueTimeChanged(dueTime: Long)
        fun onPreviewRangeSet(min: Int, max: Int)
        fun onSwitchChecked(view: View, checked: Boolean)
        fun onPasswordChanged(beforeChange: String, currentText: String)
        fun onScopeChecked(view: View, checked: Boolean)
        fun onScopeClicked(view: View)
        fun onOptionClicked(view: View)
        fun onOptionChecked(view: View, checked: Boolean)
        fun onWatermarkChanged(beforeChange: String, currentText: String)
    }

    /**
     * Delivers the due time picked in the date dialog, in seconds.
     */
    internal interface OnDateSetChanged {
        fun onDateSet(dueTime: Long)
    }

    /**
     * Looks up every view once. The !! requires the layout to have these IDs, except dateText and
     * downloadLayout, which are not asserted. It edits the Permission passed to bind in place and
     * reports through the listener.
     */
    private class ViewHolder(root: View, private val context: Context, private val listener: ViewInterface) {
        private val scopeAllGroup = root.findViewById<Group>(R.id.g_scope_all)!!
        private val scopeAllText = root.findViewById<TextView>(R.id.tv_scope_all)!!
        private val allCheckBox = root.findViewById<CheckBox>(R.id.cb_all)!!
        private val scopeCompanyGroup = root.findViewById<Group>(R.id.g_scope_company)!!
        private val scopeCompanyText = root.findViewById<TextView>(R.id.tv_scope_company)!!
        private val companyCheckBox = root.findViewById<CheckBox>(R.id.cb_company)!!
        private val previewDownloadGroup = root.findViewById<Group>(R.id.g_permission_preview_download)!!
        private val downloadText = root.findViewById<TextView>(R.id.tvDownload)!!
        private val previewText = root.findViewById<TextView>(R.id.tvPreview)!!
        private val downloadCheckBox = root.findViewById<CheckBox>(R.id.cbDownload)!!
        private val previewCheckBox = root.findViewById<CheckBox>(R.id.cbPreview)!!
        private val dateText = root.findViewById<TextView>(R.id.tv_date)
        private val dateSet = root.findViewById<DateTimeSet>(R.id.dateset)!!
        private val dateErrorLayout = root.findViewById<LinearLayout>(R.id.linearDateError)!!
        private val dateErrorText = root.findViewById<TextView>(R.id.tvDateError)!!
        private val watermarkSwitch = root.findViewById<SwitchButton>(R.id.sbWatermark)!!
        private val watermarkLayout = root.findViewById<LinearLayout>(R.id.linearWatermark)!!
        private val previewCountFrame = root.findViewById<FrameLayout>(R.id.framePreviewCount)!!
        private val previewSwitch = root.findViewById<SwitchButton>(R.id.sbPreview)!!
        private val previewCountEdit = root.findViewById<EditText>(R.id.etPreviewCount)!!
        private val previewCountErrorLayout = root.findViewById<LinearLayout>(R.id.linearPreviewCountError)!!
        private val previewCountErrorText = root.findViewById<TextView>(R.id.tvPreviewCountError)!!
        private val downloadCountFrame = root.findViewById<FrameLayout>(R.id.frameDownloadCount)!!
        private val downloadLayout = root.findViewById<LinearLayout>(R.id.linearDownload)
        private val downloadSwitch = root.findViewById<SwitchButton>(R.id.sbDownload)!!
        private val downloadCountEdit = root.findViewById<EditText>(R.id.etDownloadCount)!!
        private val downloadCountErrorLayout = root.findViewById<LinearLayout>(R.id.linearDownloadCountError)!!
        private val downloadCountErrorText = root.findViewById<TextView>(R.id.tvDownloadCountError)!!
        private val passwordEdit = root.findViewById<EditText>(R.id.etPwd)!!
        private val autoPasswordText = root.findViewById<TextView>(R.id.tvPwdAuto)!!
        private val passwordErrorLayout = root.findViewById<LinearLayout>(R.id.linearPwdError)!!
        /**
         * Set in bind before any watcher is attached, because the watchers read the item's limits.
         */
        private lateinit var item: BaseItem

        // Keeps the preview limit in sync with the input and shows an error when it is out of range
        private val previewWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Empty or non-numeric text counts as 0. For example, "abc" gives 0, which shows
                // the error.
                val count = s?.toString()?.toIntOrNull() ?: 0
                permission.previewLimit = count
                val max = item.share_max_preview_limit
                // With max 50, "60" shows the error. With max 0, "60" is accepted because 0 means
                // no cap.
                previewCountErrorLayout.visibility = if (count <= 0 || (max > 0 && count > max)) View.VISIBLE else View.GONE
                listener.onPreviewRangeSet(count, max)
            }
        }
        // Keeps the download limit in sync with the input and shows an error when it is out of range
        private val downloadWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val count = s?.toString()?.toIntOrNull() ?: 0
                permission.downloadLimit = count
                val max = item.share_max_download_limit
                // For example, count 5 with max 10 is valid, 0 is never valid, and 20 with max 0
                // is valid.
                val valid = count > 0 && (max <= 0 || count <= max)
                downloadCountErrorLayout.visibility = if (valid) View.GONE else View.VISIBLE
                // Reported through onOptionChecked with the field and its validity, rather than
                // through the preview-range callback.
                listener.onOptionChecked(downloadCountEdit, valid)
            }
        }
        /**
         * Copies the password into the Permission on each change. The error shows only when the
         * item requires a password and the field is empty.
         */
        private val passwordWatcher = object : TextWatcher {
            private var beforeChange = ""

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                beforeChange = s?.toString() ?: ""
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val currentText = s?.toString() ?: ""
                permission.password = currentText
                passwordErrorLayout.visibility = if (item.is_share_force_passwd_switch && TextUtils.isEmpty(currentText)) View.VISIBLE else View.GONE
                listener.onPasswordChanged(beforeChange, currentText)
            }
        }
        /**
         * Copies the watermark text into the Permission on each change and passes the old and new
         * text on.
         */
        private val watermarkWatcher = object : TextWatcher {
            private var beforeChange = ""

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                beforeChange = s?.toString() ?: ""
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val currentText = s?.toString() ?: ""
                permission.watermarkContent = currentText
                listener.onWatermarkChanged(beforeChange, currentText)
            }
        }

        /**
         * The most recently created date picker. It is replaced each time the date text is
         * clicked.
         */
        private var datePickerDialog: DatePickerDialog? = null

        private lateinit var permission: Permission

        /**
         * Call once, before any user input. The order matters: the scope checkboxes and due time
         * are set first, then listeners and watchers are attached, and applyPermission runs last.
         */
        fun bind(permission: Permission, sharedLink: SharedLink, enterpriseInfo: EnterpriseInfo) {
            item = sharedLink.item
            this.permission = permission
            // The company option is shown by default and hidden only for external-space items
            // below.
            scopeCompanyGroup.visibility = View.VISIBLE
            // The all-users option is checked when the enterprise allows open sharing and the link
            // is already open. External-space items hide the company option, check the all-users
            // option and are set to open share. Otherwise both options are shown and follow
            // openShare.
            if (enterpriseInfo.is_open_share_enable && permission.openShare) {
                scopeAllGroup.visibility = View.VISIBLE
                allCheckBox.isChecked = true
                companyCheckBox.isChecked = false
            } else {
                val item = item
                if (item.full_space != null && SpaceType.Type.external_space.name == item.full_space.type) {
                    scopeCompanyGroup.visibility = View.GONE
                    permission.openShare = true
                    allCheckBox.isChecked = true
                    companyCheckBox.isChecked = false
                } else {
                    scopeAllGroup.visibility = View.VISIBLE
                    if (permission.openShare) {
                        allCheckBox.isChecked = true
                        companyCheckBox.isChecked = false
                    } else {
                        allCheckBox.isChecked = false
                        companyCheckBox.isChecked = true
                    }
                }
            }
            // When the enterprise forces downloads off, the whole preview/download choice is
            // hidden.
            previewDownloadGroup.visibility = if (enterpriseInfo.is_open_share_force_download_disabled) View.GONE else View.VISIBLE


            // dueTime is in seconds, and 0 or less means valid forever. For an open share with no
            // due time and a positive open_share_max_due_time (0 means no maximum), it becomes now
            // plus that maximum in seconds; for example, 1,000,000 + 604,800 = 1,604,800.
            // DateTimeSet takes milliseconds, hence the * 1000.
            if (permission.dueTime <= 0) {
                if (permission.openShare && enterpriseInfo.open_share_max_due_time > 0) {
                    permission.dueTime = TimeUtils.currentTimeMillis() / 1000 + enterpriseInfo.open_share_max_due_time
                    dateSet.setText(permission.dueTime * 1000)
                } else {
                    dateSet.showText(context.getString(R.string.valid_forever))
                }
            } else {
                dateSet.setText(permission.dueTime * 1000)
            }
                    // 点微调按钮变化时，同步更新到对象上
                    dateSet.setOnDateTimeChangedListener(DateTimeSet.OnDateTimeChangedListener { time ->
                        permission.dueTime = time / 1000
                        // DateTimeSet reports milliseconds, so the value is stored in seconds
                        // before the activity checks it against now.
                        listener.onDueTimeChanged(permission.dueTime)
                    })
                    // onDateClicked fires as soon as the picker opens, before any date is chosen.
                    dateText.setOnClickListener { view ->
                        showDatePicker(permission, object : OnDateSetChanged {
                            override fun onDateSet(dueTime: Long) {
                                permission.dueTime = dueTime
                                setDueTimeText(dueTime)
                                listener.onDueTimeChanged(dueTime)
                            }
                        })
                        listener.onDateClicked(view)
                    }

            // The count watchers are attached further down, so these setText calls do not yet
            // write back into the Permission or fire callbacks.
            if (item.is_share_force_op_limit_switch) {
                previewSwitch.setChecked(true, false)
                previewSwitch.isEnabled = false
                if (permission.previewLimit > 0) {
                    previewCountEdit.setText(permission.previewLimit.toString())
                }
                downloadSwitch.setChecked(true, false)
                downloadSwitch.isEnabled = false
                if (permission.downloadLimit > 0) {
                    downloadCountEdit.setText(permission.downloadLimit.toString())
                }
            } else {
                previewSwitch.isEnabled = true
                previewSwitch.setChecked(permission.previewLimited, false)
                previewCountFrame.visibility = if (previewSwitch.isChecked) View.VISIBLE else View.GONE
                previewCountEdit.setText(permission.previewLimit.toString())
                downloadSwitch.isEnabled = true
                downloadSwitch.setChecked(permission.downloadLimited, false)
                // Unlike applyPermission, the download count here also needs the download option
                // to be checked.
                downloadCountFrame.visibility = if (downloadSwitch.isChecked && downloadCheckBox.isChecked) View.VISIBLE else View.GONE
                downloadCountEdit.setText(permission.downloadLimit.toString())
            }

            // The watcher is attached before setText, so the initial text already goes through it
            // and notifies the activity.
            passwordEdit.addTextChangedListener(passwordWatcher)
            autoPasswordText.visibility = View.VISIBLE
            passwordEdit.setText(permission.password)
            // Hides the error even if the watcher just showed it for an empty forced password. It
            // comes back on the next edit.
            passwordErrorLayout.visibility = View.GONE

            // setText goes through passwordWatcher, which stores the generated code in the
            // Permission.
            autoPasswordText.setOnClickListener { view ->
                passwordEdit.setText(ShareUtils.generateVerificationCode())
                listener.onAutoPasswordClicked(view)
            }
            // Acts only when the scope actually changes. applyPermission then resets the
            // scope-dependent fields, and the date display is refreshed because the due time was
            // recomputed. The listener fires on every click.
            scopeAllText.setOnClickListener { view ->
                if (!allCheckBox.isChecked) {
                    allCheckBox.isChecked = true
                    companyCheckBox.isChecked = false
                    applyPermission(true, permission, item, sharedLink, enterpriseInfo)
                    setDueTimeText(permission.dueTime)
                }
                listener.onScopeClicked(view)
            }
            scopeCompanyText.setOnClickListener { view ->
                if (!companyCheckBox.isChecked) {
                    allCheckBox.isChecked = false
                    companyCheckBox.isChecked = true
                    applyPermission(false, permission, item, sharedLink, enterpriseInfo)
                    setDueTimeText(permission.dueTime)
                }
                listener.onScopeClicked(view)
            }
            // Allowing downloads shows the count field only when the download limit switch is on.
            downloadText.setOnClickListener { view ->
                permission.disableDownload = false
                downloadCheckBox.isChecked = true
                previewCheckBox.isChecked = false
                downloadLayout.visibility = View.VISIBLE
                downloadCountFrame.visibility = if (downloadSwitch.isChecked) View.VISIBLE else View.GONE
                listener.onOptionClicked(view)
            }
            // Preview-only hides both the download layout and its count field.
            previewText.setOnClickListener { view ->
                permission.disableDownload = true
                downloadCheckBox.isChecked = false
                previewCheckBox.isChecked = true
                downloadLayout.visibility = View.GONE
                downloadCountFrame.visibility = View.GONE
                listener.onOptionClicked(view)
            }
            previewSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                permission.previewLimited = isChecked
                previewCountFrame.visibility = if (isChecked) View.VISIBLE else View.GONE
                listener.onSwitchChecked(buttonView, isChecked)
            }
            // this.permission is the same object as the permission parameter.
            watermarkSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                this.permission.watermarkProtected = isChecked
                listener.onSwitchChecked(buttonView, isChecked)
            }
            // From here on, edits to the count fields update the Permission and refresh the error
            // views.
            previewCountEdit.addTextChangedListener(previewWatcher)
            downloadSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                permission.downloadLimited = isChecked
                downloadCountFrame.visibility = if (isChecked && downloadCheckBox.isChecked) View.VISIBLE else View.GONE
                listener.onSwitchChecked(buttonView, isChecked)
            }
            downloadCountEdit.addTextChangedListener(downloadWatcher)
            // This runs last, so the checkboxes, switches and count fields follow the current
            // scope. It reassigns most other Permission fields from sharedLink and the enterprise
            // or item defaults; the due time, limits and password set before it are put back.
            val keptDueTime = permission.dueTime
            val keptPreviewLimited = permission.previewLimited
            val keptPreviewLimit = permission.previewLimit
            val keptDownloadLimited = permission.downloadLimited
            val keptDownloadLimit = permission.downloadLimit
            val keptPassword = permission.password
            applyPermission(permission.openShare,permission,item,sharedLink,enterpriseInfo)
            permission.dueTime = keptDueTime
            permission.previewLimited = keptPreviewLimited
            permission.downloadLimited = keptDownloadLimited
            // setText now runs through the count watchers, which store the kept limits back into
            // the Permission and update their error views. That is why the counts are restored
            // through the fields rather than assigned directly.
            previewCountEdit.setText(keptPreviewLimit.toString())
            downloadCountEdit.setText(keptDownloadLimit.toString())
            // applyPermission did not touch the password field, so only the model needs restoring.
            permission.password = keptPassword
        }

        /**
         * Resets the fields that depend on scope and updates the matching views. Limits, password
         * and watermark text are reloaded from the link in both branches, so edits made before
         * switching scope are discarded.
         */
        fun applyPermission(openShare: Boolean, permission: Permission, item: BaseItem, sharedLink: SharedLink, enterpriseInfo: EnterpriseInfo) {
            if (openShare) {
                permission.openShare = true
                permission.disableDownload = enterpriseInfo.is_open_share_force_download_disabled
                if (!permission.disableDownload) {
                    permission.disableDownload = enterpriseInfo.is_open_share_default_download_disabled
                }
                // The due time is now plus the enterprise open-share default, in seconds. For
                // example, 1,000,000 + 86,400 = 1,086,400.
                permission.dueTime = TimeUtils.currentTimeMillis() / 1000 + enterpriseInfo.open_share_default_due_time
                permission.previewLimited = sharedLink.is_preview_limit
                permission.previewLimit = sharedLink.preview_limit
                permission.downloadLimited = sharedLink.is_download_limit_v2
                permission.downloadLimit = sharedLink.download_limit_v2
                permission.password = if (TextUtils.isEmpty(sharedLink.password)) "" else sharedLink.password
                permission.watermarkEnabled = sharedLink.is_watermark_customize_content
                permission.watermarkContent = if (sharedLink.openWaterMark) sharedLink.watermark_customize_content else ""
                permission.watermarkProtected = sharedLink.is_open_share_watermark_protected
            } else {
                permission.openShare = false
                // Company scope takes the item's download rules: downloads are disabled if the
                // item blocks them outright or by default.
                permission.disableDownload = item.is_share_link_download_disabled
                if (!permission.disableDownload) {
                    permission.disableDownload = item.is_share_default_download_disabled
                }
                // The same formula with the item's default duration, in seconds.
                permission.dueTime = TimeUtils.currentTimeMillis() / 1000 + item.share_default_due_time
                permission.previewLimited = sharedLink.is_preview_limit
                permission.previewLimit = sharedLink.preview_limit
                permission.downloadLimited = sharedLink.is_download_limit_v2
                permission.downloadLimit = sharedLink.download_limit_v2
                permission.password = if (TextUtils.isEmpty(sharedLink.password)) "" else sharedLink.password
                permission.watermarkEnabled = sharedLink.is_watermark_customize_content
                permission.watermarkContent = if (sharedLink.openWaterMark) sharedLink.watermark_customize_content else ""
                // Watermark protection applies only to open shares.
                permission.watermarkProtected = false
            }
            // The watermark section is shown only for open shares.
            watermarkLayout.visibility = if (permission.openShare) View.VISIBLE else View.GONE
            // An enterprise-forced watermark checks and locks the switch. Otherwise the switch is
            // editable.
            if (enterpriseInfo.is_open_share_force_watermark_protected && permission.openShare) {
                watermarkSwitch.isChecked = true
                permission.watermarkProtected = true
                watermarkSwitch.isEnabled = false
            } else {
                watermarkSwitch.isEnabled = true
            }
            if (permission.watermarkProtected) {
                watermarkSwitch.isChecked = true
            }
            // The download/preview-only radio pair follows disableDownload, and the download
            // layout is hidden in preview-only mode.
            if (permission.disableDownload) {
                downloadCheckBox.isChecked = false
                previewCheckBox.isChecked = true
                downloadLayout.visibility = View.GONE
                downloadCountFrame.visibility = View.GONE
            } else {
                downloadCheckBox.isChecked = true
                previewCheckBox.isChecked = false
                downloadLayout.visibility = View.VISIBLE
                downloadCountFrame.visibility = View.VISIBLE
            }

            // Forced limits lock both switches on. Counts are written to the fields only when
            // positive, and those writes pass through the watchers.
            if (item.is_share_force_op_limit_switch) {
                previewSwitch.setChecked(true, false)
                previewSwitch.isEnabled = false
                if (permission.previewLimit > 0) {
                    previewCountEdit.setText(permission.previewLimit.toString())
                }
                downloadSwitch.setChecked(true, false)
                downloadSwitch.isEnabled = false
                if (permission.downloadLimit > 0) {
                    downloadCountEdit.setText(permission.downloadLimit.toString())
                }
            } else {
                previewSwitch.isEnabled = true
                previewSwitch.setChecked(permission.previewLimited, false)
                previewCountFrame.visibility = if (previewSwitch.isChecked) View.VISIBLE else View.GONE
                previewCountEdit.setText(permission.previewLimit.toString())
                downloadSwitch.isEnabled = true
                downloadSwitch.setChecked(permission.downloadLimited, false)
                downloadCountFrame.visibility = if (downloadSwitch.isChecked) View.VISIBLE else View.GONE
                downloadCountEdit.setText(permission.downloadLimit.toString())
            }

            if (permission.openShare) {
                dateSet.setSwitcherVisibility(4)
            } else {
                dateSet.setSwitcherVisibility(0)
            }

            // Runs last, so both count fields end up following only their switches, which
            // overrides the downloadCountFrame visibility set above.
            updateVisibility()
        }

        /**
         * Shows each count field exactly when its limit switch is on.
         */
        fun updateVisibility() {
            if (downloadSwitch.isChecked) {
                downloadCountFrame.visibility = View.VISIBLE
            } else {
                downloadCountFrame.visibility = View.GONE
            }
            if (previewSwitch.isChecked) {
                previewCountFrame.visibility = View.VISIBLE
            } else {
                previewCountFrame.visibility = View.GONE
            }
        }

        /**
         * Takes seconds. A value of zero or less shows "valid forever", and anything else is
         * passed to DateTimeSet in milliseconds.
         */
        fun setDueTimeText(dueTime: Long) {
            if (dueTime <= 0) {
                // 永久有效
                dateSet.showText(context.getString(R.string.valid_forever))
            } else {
                dateSet.setText(dueTime * 1000)
            }

        }

        /**
         * Detaches the three watchers that bind attached.
         */
        fun unbindWatchers() {
            previewCountEdit.removeTextChangedListener(previewWatcher)
            downloadCountEdit.removeTextChangedListener(downloadWatcher)
            passwordEdit.removeTextChangedListener(passwordWatcher)
        }

        /**
         * Opens on the current due time. A due time of 0 becomes the epoch, but the minimum date
         * stops any pick before today. Joda months run from 1 to 12 and the picker's from 0, hence
         * the minus 1 here and the plus 1 in the listener: choosing March 5 gives monthOfYear 2,
         * which becomes a DateTime at 23:59 on day 5 of month 3.
         */
        fun showDatePicker(permission: Permission, onDateSetChanged: OnDateSetChanged) {
            val now = DateTime.now()
            var dateTime = DateTime(permission.dueTime * 1000)
            val listener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                // The due time is the end (23:59) of the chosen day, so the whole day stays valid.
                onDateSetChanged.onDateSet(DateTime(year, monthOfYear + 1, dayOfMonth, 23, 59).millis / 1000)
            }
            datePickerDialog = DatePickerDialog.newInstance(context, listener, dateTime.year, dateTime.monthOfYear - 1, dateTime.dayOfMonth,
                    Math.max(dateTime.millis, now.millis))
            // Years can be picked from this year to ten years ahead.
            datePickerDialog!!.setYearRange(now.year, now.year + 10)
            datePickerDialog!!.setMinDate(now.year, now.monthOfYear - 1, now.dayOfMonth)
            // The context is the activity passed in onCreate, which supplies the fragment manager.
            datePickerDialog!!.show((context as BaseActivity).supportFragmentManager, "dataSelected")
        }
    }
}
