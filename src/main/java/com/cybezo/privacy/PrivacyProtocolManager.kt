/*
 * Builds the privacy dialog, sets both button listeners before showing it, and shows it through
 * the page activity's support fragment manager under a fixed tag.
 */
package com.cybezo.privacy

import android.view.View
import com.cybezo.base.framework.BasePageInterface

class PrivacyProtocolManager {
    fun showPrivacyDialog(pageInterface: BasePageInterface,
                          leftButtonClickListener: View.OnClickListener,
                          rightButtonClickListener: View.OnClickListener) {
        val dialog = PrivacyProtocolDialog()
        dialog.leftClickListener = leftButtonClickListener
        dialog.rightClickListener = rightButtonClickListener
        dialog.show(pageInterface.baseActivity.supportFragmentManager,
            "privacy_protocol_confirm_dialog")
    }
}
