/*
 * Lets the user edit a shared link's access settings: scope, preview-only versus
 * preview-and-download, expiry, preview and download count limits, password and watermark. The
 * activity reads a DataTypes.SharedLink from its intent or saved state and builds two Permission
 * copies from it. It forces the item's sharing rules onto the editable copy, then hands that copy
 * to ViewHolder, which binds it to the layout. ViewHolder reports user edits through
 * ViewInterface, and the activity's listener writes them into that same Permission object, which
 * ViewHolder also reads. On save the edited copy is validated, written back into the link with
 * applyTo and returned as the "SharedLink" extra with RESULT_OK.
 */
package com.cybezo.process.share

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.constraint.Group
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.common.MenuItemBean
import com.cybezo.base.dialog.base.DialogBuilder
import com.cybezo.base.dialog.base.DialogContent
import com.cybezo.base.dialog.base.IDialogContentHolder
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory
import com.cybezo.base.dialog.toast.ToastType
import com.cybezo.base.framework.BaseActionBarActivity
import com.cybezo.base.framework.BaseActivity
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.model.AppDataCache
import com.cybezo.model.DataTypes
import com.cybezo.model.SpaceType
import com.cybezo.model.access.Access
import com.cybezo.model.item.BaseItem
import com.cybezo.model.user.EnterpriseInfo
import com.cybezo.widget.datetimepicker.date.DatePickerDialog
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl
import com.cybezo.widget.switchbutton.SwitchButton
import com.cybezo.widget.view.DateTimeSet
import com.cybezo.process.share.view.SimpleTextWatcher
import org.joda.time.DateTime
import java.io.Serializable
import java.util.Date

class ShareV1PermissionActivity : BaseActionBarActivity() {

    /**
     * The link being edited. It is replaced only when a save succeeds, just before finish, so it
     * still holds the starting values while the screen is open.
     */
    private lateinit var sharedLink: DataTypes.SharedLink
    /**
     * Unchanged snapshot of the link's settings. isPermissionChanged compares against it, and the
     * toggle callbacks restore its counts from it.
     */
    private lateinit var oldPermission: Permission
    /**
     * Editable copy. The same instance is passed to viewHolder.init, so ViewHolder's reads of
     * permission.previewLimit and the others see the values this listener writes.
     */
    private lateinit var newPermission: Permission

    private lateinit var viewHolder: ViewHolder
    private lateinit var enterpriseInfo: EnterpriseInfo

    /**
     * Receives every ViewInterface callback from ViewHolder and turns it into a field change on
     * newPermission; none of these methods touch views.
     */
    private val listener: ViewInterface = object : ViewInterface {
        override fun onScopeAllSelected(view: View) {
            newPermission.openAccess = true
        }

        override fun onScopeCompanySelected(view: View) {
            newPermission.openAccess = false
        }

        override fun onPreviewDownloadSelected(view: View) {
            newPermission.disableDownload = false
        }

        override fun onPreviewOnlySelected(view: View) {
            newPermission.disableDownload = true
            // Choosing preview-only turns the download limit off, unless the item forces limits,
            // where it must stay on.
            if (!sharedLink.item.is_share_force_op_limit_switch) {
                newPermission.downloadLimitEnabled = false
            }
        }

        override fun onDueTimeChanged(time: Long) {
            newPermission.dueTime = time
        }

        override fun onPreviewToggled(view: View, enabled: Boolean) {
            newPermission.previewLimitEnabled = enabled

            // A positive limit from the original link within the item max is restored when the
            // switch is toggled. Otherwise the item default is used, then the class default.
            // Example: old 0 and item default 0 give DEFAULT_PREVIEW_COUNT.
            if (oldPermission.previewLimit > 0 && (sharedLink.item.share_max_preview_limit <= 0 || oldPermission.previewLimit <= sharedLink.item.share_max_preview_limit)) {
                newPermission.previewLimit = oldPermission.previewLimit
            }

            // Runs only when the switch is turned on. A limit left positive by the restore step or
            // by applyItemRestrictions is kept, and only a non-positive one gets a default.
            if (enabled && newPermission.previewLimit <= 0) {
                if (sharedLink.item.share_default_preview_limit > 0) {
                    newPermission.previewLimit = sharedLink.item.share_default_preview_limit
                } else {
                    newPermission.previewLimit = DataTypes.SharedLink.DEFAULT_PREVIEW_COUNT
                }
            }
        }

        // oldCount is ignored; the watcher may report 0 for empty or zero text, and
        // isPermissionValid then rejects the enabled limit.
        override fun onPreviewCountChanged(oldCount: Int, newCount: Int) {
            newPermission.previewLimit = newCount
        }

        // Same rule as onPreviewToggled, applied to the download count. For example, an old limit
        // of 5 with an item max of 3 is not restored, and an enabled limit of 0 becomes
        // share_default_download_limit, or DEFAULT_DOWNLOAD_COUNT when that default is 0.
        override fun onDownloadToggled(view: View, enabled: Boolean) {
            newPermission.downloadLimitEnabled = enabled

            if (oldPermission.downloadLimit > 0 && (sharedLink.item.share_max_download_limit <= 0 || oldPermission.downloadLimit <= sharedLink.item.share_max_download_limit)) {
                newPermission.downloadLimit = oldPermission.downloadLimit
            }

            if (enabled && newPermission.downloadLimit <= 0) {
                if (sharedLink.item.share_default_download_limit > 0) {
                    newPermission.downloadLimit = sharedLink.item.share_default_download_limit
                } else {
                    newPermission.downloadLimit = DataTypes.SharedLink.DEFAULT_DOWNLOAD_COUNT
                }
            }
        }

        override fun onDownloadCountChanged(oldCount: Int, newCount: Int) {
            newPermission.downloadLimit = newCount
        }

        // An empty string means no password; applyTo then clears password_protected.
        override fun onPasswordChanged(pre: String, now: String) {
            newPermission.password = now
        }

        override fun onWatermarkChanged(pre: String, now: String) {
            // The watermark counts as enabled exactly when its text is non-empty.
            newPermission.watermarkContent = now
            newPermission.watermarkEnabled = !TextUtils.isEmpty(now)
        }
    }


    /**
     * Order matters: enterpriseInfo must be set before applyItemRestrictions reads it, and the
     * restrictions must be applied before viewHolder.init so the views show the forced values.
     * Because only newPermission is restricted, any value a rule changes makes isPermissionChanged
     * true from the start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_permission_new)
        enterpriseInfo = AppDataCache.getUserInfo().enterprise
        // After recreation the saved link is used. Only the link is saved, so both copies are
        // rebuilt from it and the item rules run again.
        sharedLink = if (savedInstanceState != null) {
            savedInstanceState.getSerializable("SharedLink") as DataTypes.SharedLink
        } else {
            intent.getSerializableExtra("SharedLink") as DataTypes.SharedLink
        }
        oldPermission = Permission.Companion.fromSharedLink(sharedLink)
        newPermission = Permission.Companion.fromSharedLink(sharedLink)

        //item限制
        applyItemRestrictions(newPermission, sharedLink.item)

        viewHolder = ViewHolder(findViewById(R.id.root), this, listener)
        viewHolder.init(newPermission, sharedLink.item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the same key onCreate reads back.
        outState.putSerializable("SharedLink", sharedLink)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the text watchers, which keep references to this activity's permission and
        // views.
        viewHolder.unregisterWatchers()
    }

    /**
     * With unsaved edits, a bottom dialog asks whether to save; otherwise the screen closes with
     * RESULT_CANCELED. createSlidingDialog takes confirm before cancel, so here the confirm slot
     * shows the not-save text and the cancel slot shows the save text.
     */
    override fun onBackPressed() {
        if (isPermissionChanged()) {
            val formula = getString(R.string.sure_save_edit)
            val cancel = getString(R.string.not_save)
            val confirm = getString(R.string.save)
            val dialog = createSlidingDialog(formula, cancel, confirm)
            // Confirm here is the not-save choice: the edits are dropped and the result is
            // RESULT_CANCELED.
            dialog.setOnConfirmClickedListener { view -> dialog.dismissDialog(); setResult(Activity.RESULT_CANCELED); finish() }
            // Cancel here is the save choice and runs the same checks as the action-bar save:
            // limits and password first, then expiry. Only when both pass is the link updated and
            // returned with RESULT_OK.
            dialog.setOnCancelClickedListener { view ->
                dialog.dismissDialog()
                if (!isPermissionValid()) {
                    showToast(getString(R.string.share_perms_valid_tips), ToastType.info)
                } else if (!isDueTimeValid(newPermission.dueTime)) {
                    showExpiredDiedLineSettingDialog()
                } else {
                    showToast(getString(R.string.permission_has_updated), ToastType.info)
                    sharedLink = newPermission.applyTo(sharedLink)
                    val it = Intent()
                    it.putExtra("SharedLink", sharedLink)
                    setResult(Activity.RESULT_OK, it)
                    finish()
                }
            }
            // The activity itself is cast to OptionDialogManagerImpl to host the dialog.
            dialog.show((self as OptionDialogManagerImpl), "savepermissions")
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Builds the action bar: a title, a right-side save button and a left button that goes through
     * onBackPressed, so both ways out share the unsaved-changes prompt. Returns true once the
     * params are set.
     */
    override fun initActionContent(): Boolean {
        if (oldPermission != null) {
            val param = ActionLayoutManager.Params.builder()
            param.title(getString(R.string.accessSet))
            param.rightText(getString(R.string.save))
            param.rightClickListener(object : View.OnClickListener {
                // The save checks run in order: count limits and forced password, then due time,
                // and only then the change test. A valid but unchanged form still shows the
                // updated toast, yet it returns RESULT_CANCELED without a link.
                override fun onClick(view: View) {
                    if (!isPermissionValid()) {
                        showToast(getString(R.string.share_perms_valid_tips), ToastType.info)
                    } else if (!isDueTimeValid(newPermission.dueTime)) {
                        showExpiredDiedLineSettingDialog()
                    } else {
                        showToast(getString(R.string.permission_has_updated), ToastType.info)
                        if (isPermissionChanged()) {
                            val it = Intent()
                            sharedLink = newPermission.applyTo(sharedLink)
                            it.putExtra("SharedLink", sharedLink)
                            setResult(Activity.RESULT_OK, it)
                            finish()
                        } else {
                            setResult(Activity.RESULT_CANCELED)
                            finish()
                        }
                    }
                }
            })
            // Evaluated once, when the action bar is built, from the restricted permission; later
            // edits do not change this value.
            param.rightEnabled(isPermissionValid())
            param.leftClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onBackPressed()
                }
            })
            actionLayoutManager!!.setParams(param.build())
            return true
        }
        return false
    }

    /**
     * Forces the item's and enterprise's sharing rules onto a permission. The steps run in order,
     * so later ones win. For a folder in an external space with the enterprise flag set,
     * openAccess is first set true and then false.
     */
    private fun applyItemRestrictions(permission: Permission, item: BaseItem) {
        // External-space items offer only the all-users scope, unless public access is disabled.
        if (!item.is_share_link_public_access_disabled && item.full_space != null && SpaceType.Type.external_space.name == item.full_space.type) {
            permission.openAccess = true
        }
        if (enterpriseInfo.is_open_share_enable && item.isFolder) {
            //如果企业设置了不能开放对外可见则文件夹则强制设定为不可见
            permission.openAccess = false
        }
        // Download-disabled items are preview-only and can have no download limit.
        if (item.is_share_link_download_disabled) {
            permission.disableDownload = true
            permission.downloadLimitEnabled = false
        }
        // Forced limits are switched on, and an out-of-range or non-positive count is replaced by
        // the item default, or the class default when the item default is 0. When the max is 0,
        // any positive count is kept.
        if (item.is_share_force_op_limit_switch) {
            permission.previewLimitEnabled = true
            if (permission.previewLimit <= 0 || (item.share_max_preview_limit > 0 && permission.previewLimit > item.share_max_preview_limit)) {
                if (item.share_default_preview_limit > 0) {
                    permission.previewLimit = item.share_default_preview_limit
                } else {
                    permission.previewLimit = DataTypes.SharedLink.DEFAULT_PREVIEW_COUNT
                }
            }
            permission.downloadLimitEnabled = true
            if (permission.downloadLimit <= 0 || (item.share_max_download_limit > 0 && permission.downloadLimit > item.share_max_download_limit)) {
                if (item.share_default_download_limit > 0) {
                    permission.downloadLimit = item.share_default_download_limit
                } else {
                    permission.downloadLimit = DataTypes.SharedLink.DEFAULT_DOWNLOAD_COUNT
                }
            }
        }
        // Caps counts above a positive max even when that limit is switched off. For example, a
        // preview limit of 50 with share_max_preview_limit 20 becomes 20, so isPermissionValid's
        // max checks pass.
        if (item.share_max_preview_limit > 0 && permission.previewLimit > item.share_max_preview_limit) {
            permission.previewLimit = item.share_max_preview_limit
        }
        if (item.share_max_download_limit > 0 && permission.downloadLimit > item.share_max_download_limit) {
            permission.downloadLimit = item.share_max_download_limit
        }
        // A forced password that is still empty gets a generated code, so the forced-password
        // check in isPermissionValid passes without user input.
        if (item.is_share_force_passwd_switch) {
            if (TextUtils.isEmpty(permission.password)) {
                permission.password = ShareUtils.generateVerificationCode()
            }
        }
        // Either watermark switch on the item turns the watermark on and replaces its text with
        // the one ShareUtils builds for this item.
        if (item.is_share_watermark_customize_content_switch || item.is_share_watermark_creator_account) {
            permission.watermarkEnabled = true
            permission.watermarkContent = ShareUtils.getWatermarkText(this, item)
        }
    }

    /**
     * dueTime is in seconds, and 0 means the link never expires. Otherwise it must not be before
     * now in epoch seconds; a value equal to now passes, while one second earlier fails.
     */
    private fun isDueTimeValid(time: Long): Boolean {
        if (time == 0L) {
            return true
        } else {
            return time >= Date().time / 1000
        }
    }

    /**
     * An enabled limit must be positive, and any count must not exceed a positive item max, even
     * when its switch is off. A forced-password item also needs a non-empty password. The due time
     * is checked separately by isDueTimeValid.
     */
    private fun isPermissionValid(): Boolean {
        val item = sharedLink.item
        if (newPermission.previewLimitEnabled) {
            if (newPermission.previewLimit <= 0) {
                return false
            }
        }
        if (newPermission.downloadLimitEnabled) {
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
     * Shown when the due time is already past. It cannot be dismissed by cancelling, and its
     * positive button opens the date picker so a new end date can be chosen.
     */
    private fun showExpiredDiedLineSettingDialog() {
        DialogBuilder.builder().title(getString(R.string.tips)).positiveText(getString(R.string.setting)).alertType(DialogBuilder.ALERT_TYPE.ERROR)
                .clickListener(object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, id: Int) {
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            viewHolder.showDatePickerDialog(newPermission)
                            di?.dismiss()
                        }
                    }
                }).content(DialogContent.TextTips(getContext()).text(getString(R.string.share_link_invalid_and_reset_end_date)) as IDialogContentHolder).cancelable(false)
                .build().show(getSupportFragmentManager(), "expired")
    }

    /**
     * Uses Permission.equals, so any one of the ten fields differing counts as a change.
     */
    private fun isPermissionChanged(): Boolean {
        return oldPermission != newPermission
    }

    /**
     * Builds the bottom dialog from menu items. An empty string leaves out that item, and extra
     * items are passed through after confirm and cancel. The cancel item is enabled only while the
     * permission is valid, so it cannot be used to save invalid settings.
     */
    private fun createSlidingDialog(info: String, confirm: String, cancel: String, vararg items: MenuItemBean): BottomSlidingNewDialog {
        val mf = SlidingMenuFactory(this)
        var titleItem: MenuItemBean? = null
        var cancelItem: MenuItemBean? = null
        var confirmItem: MenuItemBean? = null
        if (!TextUtils.isEmpty(info)) {
            titleItem = MenuItemBean(MenuItemBean.MenuType.title).setText(info).setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(getContext(), R.color.apapter_item_subtitle))
        }
        if (!TextUtils.isEmpty(cancel)) {
            cancelItem = MenuItemBean(MenuItemBean.MenuType.cancel).setEnable(isPermissionValid()).setGravity(Gravity.CENTER).setText(cancel)
        }
        if (!TextUtils.isEmpty(confirm)) {
            confirmItem = MenuItemBean(MenuItemBean.MenuType.confirm).setGravity(Gravity.CENTER).setText(confirm)
        }
        return mf.create(titleItem, confirmItem, cancelItem, *items)
    }

    override fun getPageName(): String {
        return ShareV1PermissionActivity::class.java.simpleName
    }


    /**
     * Flat, Serializable form of a link's editable settings. dueTime is in epoch seconds, 0
     * meaning no expiry, and an empty password or watermark string means none. Two instances with
     * equal fields are equal, which is what change detection relies on.
     */
    class Permission() : Serializable {

        var openAccess: Boolean = true
        var disableDownload: Boolean = false
        var dueTime: Long = 0L

        var previewLimitEnabled: Boolean = false
        var previewLimit: Int = DataTypes.SharedLink.DEFAULT_PREVIEW_COUNT

        var downloadLimitEnabled: Boolean = false
        var downloadLimit: Int = DataTypes.SharedLink.DEFAULT_DOWNLOAD_COUNT

        var password: String = ""

        var watermarkEnabled: Boolean = false
        var watermarkContent: String = ""

        /**
         * Writes the settings into the given link and returns that same object. A count is written
         * only while its limit is enabled, so a disabled limit leaves the link's stored count as
         * it was.
         */
        fun applyTo(sharedLink: DataTypes.SharedLink): DataTypes.SharedLink {
            if (openAccess) {
                sharedLink.access = Access.open.getValue()
            } else {
                sharedLink.access = Access.company.getValue()
            }
            sharedLink.disable_download = disableDownload
            sharedLink.due_time = dueTime

            sharedLink.is_preview_limit = previewLimitEnabled
            if (previewLimitEnabled) {
                sharedLink.preview_limit = previewLimit
            }
            sharedLink.is_download_limit_v2 = downloadLimitEnabled
            if (downloadLimitEnabled) {
                sharedLink.download_limit_v2 = downloadLimit
            }
            // Password protection is derived from the text: empty clears both the flag and the
            // password.
            if (TextUtils.isEmpty(password)) {
                sharedLink.password_protected = false
                sharedLink.password = ""
            } else {
                sharedLink.password_protected = true
                sharedLink.password = password
            }
            if (TextUtils.isEmpty(watermarkContent)) {
                sharedLink.is_watermark_customize_content = false
                sharedLink.watermark_customize_content = ""
            } else {
                sharedLink.is_watermark_customize_content = true
                sharedLink.watermark_customize_content = watermarkContent
            }
            return sharedLink
        }

        /**
         * Compares all ten fields; values that are not a Permission are never equal.
         */
        override fun equals(o: Any?): Boolean {
            if (o is Permission) {
                return o.openAccess == openAccess &&
                        o.disableDownload == disableDownload &&
                        o.dueTime == dueTime &&
                        o.previewLimitEnabled == previewLimitEnabled &&
                        o.previewLimit == previewLimit &&
                        o.downloadLimitEnabled == downloadLimitEnabled &&
                        o.downloadLimit == downloadLimit &&
                        o.password == password &&
                        o.watermarkEnabled == watermarkEnabled &&
                        o.watermarkContent == watermarkContent
            }
            return false
        }

        /**
         * Combines the same ten fields that equals compares, so equal instances give equal hashes.
         * Int counts are added directly, and the other fields go through hashCode.
         */
        override fun hashCode(): Int {
            var result = openAccess.hashCode()
            result = 31 * result + disableDownload.hashCode()
            result = 31 * result + dueTime.hashCode()
            result = 31 * result + previewLimitEnabled.hashCode()
            result = 31 * result + previewLimit
            result = 31 * result + downloadLimitEnabled.hashCode()
            result = 31 * result + downloadLimit
            result = 31 * result + password.hashCode()
            result = 31 * result + watermarkEnabled.hashCode()
            result = 31 * result + watermarkContent.hashCode()
            return result
        }

        companion object {

            /**
             * Reads the link's current settings. Access counts as open only when it equals
             * Access.open's value; any other value means company scope.
             */
            fun fromSharedLink(sharedLink: DataTypes.SharedLink): Permission {
                val permission = Permission()
                permission.openAccess = sharedLink.access == Access.open.getValue()
                permission.disableDownload = sharedLink.disable_download
                permission.dueTime = sharedLink.due_time

                permission.previewLimitEnabled = sharedLink.is_preview_limit
                permission.previewLimit = sharedLink.preview_limit

                permission.downloadLimitEnabled = sharedLink.is_download_limit_v2
                permission.downloadLimit = sharedLink.download_limit_v2
                // TextUtils.isEmpty also treats null as empty, so both password and watermark end
                // up non-null, and a null field compares equal to an empty one.
                permission.password = if (TextUtils.isEmpty(sharedLink.password)) "" else sharedLink.password

                permission.watermarkEnabled = sharedLink.is_watermark_customize_content
                permission.watermarkContent = if (TextUtils.isEmpty(sharedLink.watermark_customize_content)) "" else sharedLink.watermark_customize_content
                return permission
            }
        }


    }

    /**
     * Binds a Permission and its item to the layout under root. It keeps the views' state in step
     * with the item's rules and reports each user change to the listener. context must be a
     * BaseActivity, because showDatePickerDialog casts it.
     */
    class ViewHolder(root: View, private val context: Context, private val listener: ShareV1PermissionActivity.ViewInterface) {

        private val scopeAllGroup: Group
        private val scopeAllText: TextView
        private val scopeAllCheckBox: CheckBox
        private val scopeCompanyGroup: Group
        private val scopeCompanyText: TextView
        private val scopeCompanyCheckBox: CheckBox
        private val previewDownloadGroup: Group
        private val previewDownloadText: TextView
        private val previewText: TextView
        private val previewDownloadCheckBox: CheckBox
        private val previewCheckBox: CheckBox
        private val dateText: TextView
        private val dateTimeSet: DateTimeSet
        private val previewCountFrame: FrameLayout
        private val previewSwitch: SwitchButton
        private val previewCountEdit: EditText
        private val previewCountError: LinearLayout
        private val previewCountErrorText: TextView
        private val downloadCountFrame: FrameLayout
        private val gLimitDownload: LinearLayout
        private val downloadSwitch: SwitchButton
        private val downloadCountEdit: EditText
        private val downloadCountError: LinearLayout
        private val downloadCountErrorText: TextView
        private val passwordEdit: EditText
        private val passwordAutoText: TextView
        private val passwordError: LinearLayout

        /**
         * Holds the last date picker shown; it is set on each open.
         */
        private var datePickerDialog: DatePickerDialog? = null

        /**
         * Both are set in init; the watchers read them, so they must not fire before init assigns
         * them.
         */
        private lateinit var item: BaseItem
        private lateinit var permission: Permission

        /**
         * Checks the preview count field after each edit and reports the resulting count to the
         * listener.
         */
        private val previewCountWatcher: SimpleTextWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Empty text shows the too-small error and reports 0.
                if (TextUtils.isEmpty(s)) {
                    previewCountError.visibility = View.VISIBLE
                    previewCountErrorText.text = context.getString(R.string.share_preview_count_too_small_tips)
                    listener.onPreviewCountChanged(permission.previewLimit, 0)
                } else {
                    // The digits are parsed as a BigInteger and capped at Int.MAX_VALUE, so a long
                    // entry does not overflow. For example, "99999999999" becomes 2147483647
                    // before the max check.
                    var count = s!!.toString().toBigInteger().coerceAtMost(Int.MAX_VALUE.toBigInteger()).toInt()
                    if (count == 0) {
                        previewCountError.visibility = View.VISIBLE
                        previewCountErrorText.text = context.getString(R.string.share_preview_count_too_small_tips)
                    } else {
                        // Above a positive max, the text is rewritten to the max. That edit calls
                        // this watcher again; the new count equals the max, so that pass hides the
                        // error and reports the max, and this pass then reports the max as well.
                        if (item.share_max_preview_limit > 0 && count > item.share_max_preview_limit) {
                            count = item.share_max_preview_limit
                            s.delete(0, s.length)
                            s.append(count.toString())
                            // Rewriting the text moves the cursor, so it is put back at the end.
                            previewCountEdit.setSelection(previewCountEdit.getText().length)
                        } else {
                            previewCountError.visibility = View.GONE
                        }

                    }
                    listener.onPreviewCountChanged(permission.previewLimit, count)
                }
            }
        }

        /**
         * Mirrors the preview watcher for the download count field, using the item's download max
         * and reporting through onDownloadCountChanged.
         */
        private val downloadCountWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    downloadCountError.visibility = View.VISIBLE
                    downloadCountErrorText.text = context.getString(R.string.share_preview_count_too_small_tips)
                    listener.onDownloadCountChanged(permission.downloadLimit, 0)
                } else {
                    var count = s!!.toString().toBigInteger().coerceAtMost(Int.MAX_VALUE.toBigInteger()).toInt()
                    if (count == 0) {
                        downloadCountError.visibility = View.VISIBLE
                        downloadCountErrorText.text = context.getString(R.string.share_preview_count_too_small_tips)
                    } else {
                        if (item.share_max_download_limit > 0 && count > item.share_max_download_limit) {
                            count = item.share_max_download_limit
                            s.delete(0, s.length)
                            s.append(count.toString())
                        } else {
                            downloadCountError.visibility = View.GONE
                        }
                    }
                    listener.onDownloadCountChanged(permission.downloadLimit, count)
                }
            }
        }

        /**
         * An empty password always shows the auto-generate link, and shows the error only if the
         * item forces a password. Every change, including setText in init, is reported as the new
         * password.
         */
        private val pswWatcher = object : SimpleTextWatcher() {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(text)) {
                    if (item.is_share_force_passwd_switch) {
                        passwordError.visibility = View.VISIBLE
                    } else {
                        passwordError.visibility = View.GONE
                    }
                    passwordAutoText.visibility = View.VISIBLE
                } else {
                    passwordError.visibility = View.GONE
                    passwordAutoText.visibility = View.GONE
                }
                listener.onPasswordChanged(permission.password, text.toString())
            }
        }

        private val watermarkWatcher = object : SimpleTextWatcher() {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                listener.onWatermarkChanged(permission.watermarkContent, text.toString())
            }
        }

        /**
         * Looks up every view once. The ids must exist in the layout passed as root.
         */
        init {
            scopeAllGroup = root.findViewById<Group>(R.id.g_scope_all)!!
            scopeAllText = root.findViewById<TextView>(R.id.tv_scope_all)!!
            scopeAllCheckBox = root.findViewById<CheckBox>(R.id.cb_all)!!
            scopeCompanyGroup = root.findViewById<Group>(R.id.g_scope_company)!!
            scopeCompanyText = root.findViewById<TextView>(R.id.tv_scope_company)!!
            scopeCompanyCheckBox = root.findViewById<CheckBox>(R.id.cb_company)!!
            previewDownloadGroup = root.findViewById<Group>(R.id.g_permission_preview_download)!!
            previewDownloadText = root.findViewById<TextView>(R.id.tv_permission_preview_download)!!
            previewText = root.findViewById<TextView>(R.id.tv_permission_preview)!!
            previewDownloadCheckBox = root.findViewById<CheckBox>(R.id.cb_preview_download)!!
            previewCheckBox = root.findViewById<CheckBox>(R.id.cb_preview)!!
            dateText = root.findViewById(R.id.tv_date)
            dateTimeSet = root.findViewById<DateTimeSet>(R.id.dateset)!!
            previewCountFrame = root.findViewById<FrameLayout>(R.id.framePreviewCount)!!
            previewSwitch = root.findViewById<SwitchButton>(R.id.sbPreview)!!
            previewCountEdit = root.findViewById<EditText>(R.id.etPreviewCount)!!
            previewCountError = root.findViewById<LinearLayout>(R.id.linearPreviewCountError)!!
            previewCountErrorText = root.findViewById<TextView>(R.id.tvPreviewCountError)!!
            downloadCountFrame = root.findViewById<FrameLayout>(R.id.frameDownloadCount)!!
            gLimitDownload = root.findViewById(R.id.linearDownload)
            downloadSwitch = root.findViewById<SwitchButton>(R.id.sbDownload)!!
            downloadCountEdit = root.findViewById<EditText>(R.id.etDownloadCount)!!
            downloadCountError = root.findViewById<LinearLayout>(R.id.linearDownloadCountError)!!
            downloadCountErrorText = root.findViewById<TextView>(R.id.tvDownloadCountError)!!
            passwordEdit = root.findViewById<EditText>(R.id.etPwd)!!
            passwordAutoText = root.findViewById<TextView>(R.id.tvPwdAuto)!!
            passwordError = root.findViewById<LinearLayout>(R.id.linearPwdError)!!
        }

        /**
         * Sets up scope, download mode, expiry, limits and password from the permission and item,
         * then attaches the click, switch and text listeners. Listeners that write to the
         * permission are attached after the initial values are shown, except the password watcher.
         */
        fun init(permission: Permission, item: BaseItem) {
            val enterpriseInfo = AppDataCache.getUserInfo().enterprise

            // Repeated below, after the scope branches, because the last branch can make the
            // all-users group visible again.
            if (enterpriseInfo.is_open_share_enable && item.isFolder) {
                scopeAllGroup.visibility = View.GONE
            }

            this.item = item
            this.permission = permission

            // Company scope is shown by default and hidden only for external-space items.
            scopeCompanyGroup.visibility = View.VISIBLE
            if (item.is_share_link_public_access_disabled) {
                //如员存在企业内部权限,则强制可见企业内部
                scopeAllGroup.visibility = View.GONE
                scopeAllCheckBox.isChecked = false
                scopeCompanyCheckBox.isChecked = true
            } else if (item.full_space != null && SpaceType.Type.external_space.name == item.full_space.type) {
                //外部空间只能选择所有人可见
                scopeCompanyGroup.visibility = View.GONE
                scopeAllCheckBox.isChecked = true
                scopeCompanyCheckBox.isChecked = false
            } else {
                scopeAllGroup.visibility = View.VISIBLE
                if (permission.openAccess) {
                    scopeAllCheckBox.isChecked = true
                    scopeCompanyCheckBox.isChecked = false
                } else {
                    scopeAllCheckBox.isChecked = false
                    scopeCompanyCheckBox.isChecked = true
                }
            }
            // Applied last so it overrides the branches above, matching the folder rule in
            // applyItemRestrictions.
            if (enterpriseInfo.is_open_share_enable && item.isFolder) {
                //如果企业开启了禁止外部文件夹可见,则如果是文件夹无论哪进来,都强制不可见
                scopeAllGroup.visibility = View.GONE
                scopeAllCheckBox.isChecked = false
                scopeCompanyCheckBox.isChecked = true
            }


            // Preview-only hides the download limit row and its count field.
            if (permission.disableDownload) {
                previewDownloadCheckBox.isChecked = false
                previewCheckBox.isChecked = true
                gLimitDownload.visibility = View.GONE
                downloadCountFrame.visibility = View.GONE
            } else {
                previewDownloadCheckBox.isChecked = true
                previewCheckBox.isChecked = false
                gLimitDownload.visibility = View.VISIBLE
                downloadCountFrame.visibility = View.VISIBLE
            }
            // Download-disabled items cannot offer the download option, so the whole choice is
            // hidden.
            previewDownloadGroup.visibility = if (item.is_share_link_download_disabled) View.GONE else View.VISIBLE

            // A non-positive due time shows the valid-forever text; otherwise the seconds are
            // turned into milliseconds for the widget.
            if (permission.dueTime <= 0) {
                dateTimeSet.showText(context.getString(R.string.valid_forever))
            } else {
                dateTimeSet.setText(permission.dueTime * 1000)
            }
            // DateTimeSet reports milliseconds, 0 for valid forever; the due time is in seconds.
            dateTimeSet.setOnDateTimeChangedListener(DateTimeSet.OnDateTimeChangedListener { time ->
                listener.onDueTimeChanged(time / 1000)
            })
            // The soft keyboard is hidden first so it does not cover the picker.
            dateTimeSet.setOnClickListener {
                SystemHelper.hideSoftInput(dateTimeSet)
                showDatePickerDialog(permission)
            }

            // When the item forces limits, both switches are checked without animation and
            // disabled so the user cannot turn them off. Only positive counts are written into the
            // fields.
            if (item.is_share_force_op_limit_switch) {//data 中是否强制了打开
                previewSwitch.setChecked(true, false)
                previewSwitch.setEnabled(false)
                if (permission.previewLimit > 0) {
                    previewCountEdit.setText((permission.previewLimit).toString())
                }
                downloadSwitch.setChecked(true, false)
                downloadSwitch.setEnabled(false)
                if (permission.downloadLimit > 0) {
                    downloadCountEdit.setText((permission.downloadLimit).toString())
                }
            } else {
                // Otherwise the switches follow the permission, and each count field is shown only
                // while its limit is on.
                previewSwitch.setEnabled(true)
                previewSwitch.setChecked(permission.previewLimitEnabled, false)
                previewCountFrame.setVisibility(if (previewSwitch.isChecked) View.VISIBLE else View.GONE)
                previewCountEdit.setText((permission.previewLimit).toString())

                downloadSwitch.setEnabled(true)
                downloadSwitch.setChecked(permission.downloadLimitEnabled, false)
                // The download count is shown only if the download limit is on and download is
                // allowed.
                downloadCountFrame.setVisibility(if (downloadSwitch.isChecked && previewDownloadCheckBox.isChecked()) View.VISIBLE else View.GONE)
                downloadCountEdit.setText((permission.downloadLimit).toString())
            }
            // Attached before setText, so the initial password goes through the watcher and is
            // reported back as the same value.
            passwordEdit.addTextChangedListener(pswWatcher)
            passwordAutoText.visibility = View.VISIBLE
            passwordEdit.setText(permission.password)
            // Set after setText, so the error is hidden on open whatever the watcher decided.
            passwordError.visibility = View.GONE
            // A generated code goes through the password watcher, which reports it as the new
            // password.
            passwordAutoText.setOnClickListener { v -> passwordEdit.setText(ShareUtils.generateVerificationCode()) }


            // Clicks on the label act as a radio choice: an already-checked option does nothing,
            // and toggling both boxes leaves exactly one checked.
            scopeAllText.setOnClickListener {
                if (scopeAllCheckBox.isChecked) return@setOnClickListener
                scopeAllCheckBox.isChecked = !scopeAllCheckBox.isChecked
                scopeCompanyCheckBox.isChecked = !scopeCompanyCheckBox.isChecked
                listener.onScopeAllSelected(scopeAllCheckBox)
            }
            scopeCompanyText.setOnClickListener {
                if (scopeCompanyCheckBox.isChecked) return@setOnClickListener
                scopeAllCheckBox.isChecked = !scopeAllCheckBox.isChecked
                scopeCompanyCheckBox.isChecked = !scopeCompanyCheckBox.isChecked
                listener.onScopeCompanySelected(scopeAllCheckBox)
            }
            // Choosing preview-and-download shows the download limit row again, then re-syncs both
            // count fields with their switches.
            previewDownloadText.setOnClickListener(View.OnClickListener {
                if (previewDownloadCheckBox.isChecked()) return@OnClickListener
                previewDownloadCheckBox.isChecked = !previewDownloadCheckBox.isChecked()
                previewCheckBox.isChecked = !previewCheckBox.isChecked
                listener.onPreviewDownloadSelected(previewDownloadCheckBox)
                gLimitDownload.visibility = View.VISIBLE
                downloadCountFrame.visibility = View.VISIBLE
                updateLimitViews()
            })
            // Choosing preview-only hides the download row and its count. updateLimitViews shows
            // the count again if the download switch is still checked, which can only happen when
            // limits are forced.
            previewText.setOnClickListener {
                if (previewCheckBox.isChecked) return@setOnClickListener
                previewDownloadCheckBox.isChecked = !previewDownloadCheckBox.isChecked()
                previewCheckBox.isChecked = !previewCheckBox.isChecked
                listener.onPreviewOnlySelected(previewCheckBox)
                gLimitDownload.visibility = View.GONE
                if (!item.is_share_force_op_limit_switch) {
                    // Mirrors onPreviewOnlySelected, which turns the download limit off in the
                    // permission.
                    downloadSwitch.isChecked = false
                }
                downloadCountFrame.visibility = View.GONE
                updateLimitViews()
            }
            dateText.setOnClickListener { showDatePickerDialog(permission) }
            // This listener is set after setChecked above, so the initial state does not call
            // onPreviewToggled. Checking the switch writes the limit into the field, and the count
            // watcher then reports it.
            previewSwitch.setOnCheckedChangeListener { compoundButton, checked ->
                previewCountFrame.setVisibility(if (checked) View.VISIBLE else View.GONE)
                // The listener runs before setText, so the field shows the count it restored or
                // defaulted, and the count watcher then reports that same value.
                listener.onPreviewToggled(compoundButton, checked)
                if (checked) {
                    previewCountEdit.setText((permission.previewLimit).toString())
                } else {
                    previewCountError.visibility = View.GONE
                }
            }
            // Attached after the initial setText above, so opening the screen reports no count
            // change.
            previewCountEdit.addTextChangedListener(previewCountWatcher)


            // Same pattern as the preview switch: the listener runs first and the field is
            // refilled with the chosen count, while turning the switch off hides the field and
            // clears its error.
            downloadSwitch.setOnCheckedChangeListener { compoundButton, checked ->
                downloadCountFrame.setVisibility(if (checked) View.VISIBLE else View.GONE)
                listener.onDownloadToggled(compoundButton, checked)
                if (checked) {
                    downloadCountEdit.setText((permission.downloadLimit).toString())
                } else {
                    downloadCountError.visibility = View.GONE
                }
            }
            downloadCountEdit.addTextChangedListener(downloadCountWatcher)
        }


        /**
         * Shows each count field only while its switch is checked.
         */
        fun updateLimitViews() {
            if (downloadSwitch.isChecked()) {
                downloadCountFrame.setVisibility(View.VISIBLE)
            } else {
                downloadCountFrame.setVisibility(View.GONE)
            }
            if (previewSwitch.isChecked()) {
                previewCountFrame.setVisibility(View.VISIBLE)
            } else {
                previewCountFrame.setVisibility(View.GONE)
            }
        }

        /**
         * Removes the three text watchers that init attached.
         */
        fun unregisterWatchers() {
            previewCountEdit.removeTextChangedListener(previewCountWatcher)
            downloadCountEdit.removeTextChangedListener(downloadCountWatcher)
            passwordEdit.removeTextChangedListener(pswWatcher)
        }

        /**
         * Opens a date picker that starts on the current due date, with no date before today and
         * years up to a century ahead. A due time of 0 makes old the epoch instant.
         */
        fun showDatePickerDialog(permission: Permission) {
            val now = DateTime.now()
            val old = DateTime(permission.dueTime * 1000)
            val onDateSetListener = object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(dialog: DatePickerDialog, year: Int, month: Int, day: Int) {
                    dateTimeSet.setDate(year, month + 1, day)
                    // The chosen day is stored as 23:59 local time, in seconds, so the whole
                    // chosen day still passes isDueTimeValid. The picker months are 0-based here,
                    // hence the month + 1.
                    val maxTime = DateTime(year, month + 1, day, 23, 59)
                    listener.onDueTimeChanged(maxTime.millis / 1000)
                }
            }
            val dialog = DatePickerDialog.newInstance(
                    context, onDateSetListener, old.year, old.monthOfYear - 1, old.dayOfMonth,
                    Math.max(old.millis, now.millis)
            )
            datePickerDialog = dialog
            dialog.setYearRange(now.year, now.year + 100)
            dialog.setMinDate(now.year, now.monthOfYear - 1, now.dayOfMonth)
            dialog.show((context as BaseActivity).getSupportFragmentManager(), "dataSelected")
        }
    }

    /**
     * Callbacks from ViewHolder to the activity. Each one carries a single user change, and the
     * activity applies it to the permission being edited.
     */
    interface ViewInterface {

        fun onScopeAllSelected(view: View)

        fun onScopeCompanySelected(view: View)

        fun onPreviewDownloadSelected(view: View)

        fun onPreviewOnlySelected(view: View)

        fun onDueTimeChanged(time: Long)

        fun onPreviewToggled(view: View, enabled: Boolean)

        fun onPreviewCountChanged(oldCount: Int, newCount: Int)

        fun onDownloadToggled(view: View, enabled: Boolean)

        fun onDownloadCountChanged(oldCount: Int, newCount: Int)

        fun onPasswordChanged(pre: String, now: String)

        fun onWatermarkChanged(pre: String, now: String)

    }
}
