/*
 * Requests the runtime permissions passed in the permission extra and finishes with RESULT_OK once
 * every one is granted. The first pass asks the system for all missing permissions. After each
 * system dialog or settings result, the grant state is re-read rather than taken from the
 * callback, and only permissions the system still offers a rationale for are asked again. When
 * none qualify, a dialog sends the user to app settings, and choosing the negative button finishes
 * without a result.
 */
package com.cybezo.base.permission

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import com.cybezo.base.R
import com.cybezo.base.baseutils.ThirdPartyRedirect
import com.cybezo.base.dialog.base.DialogBuilder
import com.cybezo.base.dialog.base.DialogContent
import com.cybezo.base.framework.BaseActivity

class RequestPermissionActivity : BaseActivity() {
    companion object {
        const val REQUEST_CODE = 111
        fun start(context: Context, permission: Array<String>) {
            val intent = Intent(context, RequestPermissionActivity::class.java)
            intent.putExtra("permission", permission)
            // Only an Activity caller gets the result back, under REQUEST_CODE.
            if (context is Activity) {
                context.startActivityForResult(intent, REQUEST_CODE)
            } else {
                context.startActivity(intent)
            }
        }
    }

    private val pendingPermissions = ArrayList<String>()

    override fun getPageName(): String {
        return RequestPermissionActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val perms = intent.getStringArrayExtra("permission")
        if (perms == null || perms.isEmpty()) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            // pendingPermissions keeps the full requested list for every later re-check, including
            // permissions already granted.
            pendingPermissions.clear()
            pendingPermissions.addAll(perms)
            // ignoreExplain is true on the first pass because the rationale flag is false for
            // permissions never asked before, which would otherwise send the user straight to the
            // settings dialog.
            requestMissingPermissions(pendingPermissions, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            requestMissingPermissions(pendingPermissions)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE) {
            // grantResults is not used; requestMissingPermissions re-checks each permission
            // itself.
            requestMissingPermissions(pendingPermissions)
        }
    }

    /**
     * The rationale filter only applies from android 6.0 on, and not when [ignoreExplain] is set.
     */
    fun requestMissingPermissions(perms: List<String>, ignoreExplain: Boolean = false) {
        val missPermissions = perms.filter {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_DENIED
        }
        var awarePermissions = missPermissions
        if (missPermissions.isEmpty()) {
            setResult(RESULT_OK)
            finish()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ignoreExplain) {
                // Example: CAMERA and LOCATION are missing and only LOCATION still shows a
                // rationale, so only LOCATION is requested again. If neither shows one, the
                // settings dialog follows.
                awarePermissions = missPermissions.filter { shouldShowRequestPermissionRationale(it) }
            }

            if (awarePermissions.isEmpty()) {
                jumpSetting()
            } else {
                requestPermissionsFromSystem(awarePermissions)
            }
        }
    }

    fun requestPermissionsFromSystem(awarePermissions: List<String>) {
        ActivityCompat.requestPermissions(this, awarePermissions.toTypedArray(), REQUEST_CODE)
    }

    fun jumpSetting() {
        DialogBuilder.builder()
                .positiveText(self.getString(R.string.setting))
                .negativeText(self.getString(R.string.know))
                .cancelable(false)
                .clickListener(DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        // REQUEST_CODE is passed so that a result under it re-runs the check in
                        // onActivityResult.
                        ThirdPartyRedirect.openAppSettings(self, packageName, REQUEST_CODE)
                    } else {
                        finish()
                    }
                    di.dismiss()
                })
                .content(DialogContent.TextTips(self).text(self.getString(R.string.tip_permission_request_normal)))
                .build()
                .show(supportFragmentManager, "dialog_request_permissions")
    }
}
