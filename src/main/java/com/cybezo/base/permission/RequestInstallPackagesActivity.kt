/*
 * Makes sure the app may install packages. It finishes with RESULT_OK as soon as that is allowed,
 * and otherwise shows a dialog that leads to the system's unknown-sources screen for this package.
 * Returning from that screen re-runs the same check, so the dialog keeps appearing until the
 * permission is granted or the user picks the negative button, which finishes without setting a
 * result.
 */
package com.cybezo.base.permission

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import com.cybezo.base.R
import com.cybezo.base.dialog.base.DialogBuilder
import com.cybezo.base.dialog.base.DialogContent
import com.cybezo.base.framework.BaseActivity

class RequestInstallPackagesActivity:BaseActivity() {
    companion object {
        const val REQUEST_CODE = 222

        fun start(context: Context, requestCode: Int){
            val intent = Intent(context, RequestInstallPackagesActivity::class.java)
            // Only an Activity can receive a result, so a requestCode of -1 or any other kind of
            // context starts the screen without one.
            if(context is Activity && requestCode != -1) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkPermission()
    }

    override fun getPageName(): String {
        return RequestInstallPackagesActivity::class.java.simpleName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_CODE){
            checkPermission()
        }
    }

    /**
     * canRequestPackageInstalls exists from Android O on.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun checkPermission(){
        //finish state if already has the permission.
        if(packageManager.canRequestPackageInstalls()){
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        //display the dialog to remind user to open the permission settings.
       DialogBuilder.builder()
                .positiveText(self.getString(R.string.setting))
                .negativeText(self.getString(R.string.know))
                .cancelable(false)
                .content(DialogContent.TextTips(this).text(getString(R.string.tip_permission_request_install_package, getString(R.string.app_name))))
                .clickListener(DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        // The package: URI opens this app's own entry rather than a general list.
                        // REQUEST_CODE brings control back to onActivityResult for a re-check.
                        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName"))
                        startActivityForResult(intent, REQUEST_CODE)
                    } else {
                        // Finishing here leaves the result unset, so a caller started for result
                        // sees RESULT_CANCELED.
                        finish()
                    }
                    di.dismiss()
                })
                .build()
                .show(supportFragmentManager,"dialog_for_request_install_packages")
    }
}
