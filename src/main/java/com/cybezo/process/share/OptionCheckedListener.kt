/*
 * Forwards every checked change of an option switch, with its button and new state, to
 * viewInterface.
 */
package com.cybezo.process.share

import android.widget.CompoundButton

class OptionCheckedListener(val holder: ShareV2PermissionActivity.ViewHolder) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        holder!!.viewInterface.onOptionCheckedChanged(buttonView, isChecked)

    }
}
