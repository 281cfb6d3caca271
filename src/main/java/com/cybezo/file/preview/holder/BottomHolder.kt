/*
 * Base for the bottom action bar of a preview page. A subclass inflates its buttons in bindViews,
 * then bindItem stores the current item and wires the buttons. Taps are passed on to clickListener
 * as action strings.
 */
package com.cybezo.file.preview.holder

import android.view.View
import android.view.ViewGroup

import com.cybezo.base.framework.BaseActivity
import com.cybezo.difflist.ItemClickListener
import com.cybezo.model.item.BaseItem

abstract class BottomHolder(protected val activity: BaseActivity) {
    protected var item: BaseItem? = null
    var enabled: Boolean = false
    var clickListener: ItemClickListener<String>? = null
    open fun bindItem(item: BaseItem?) {
        this.item = item
    }

    fun finishActivity() {
        activity.dismissOptionDialog()
    }

    fun currentItem(): BaseItem? {
        return item
    }

    /**
     * Disabled views are dimmed to 0.3 alpha, not hidden or made unclickable.
     */
    fun setEnabledAlpha(view: View, enabled: Boolean) {
        if (enabled) {
            view.setAlpha(1f)
        } else {
            view.setAlpha(0.3f)
        }
    }

    open fun bindViews(viewGroup: ViewGroup) {

    }

    /**
     * Hands a button's action (one of the ACTION_MENU_ keys) to the host's clickListener, which
     * carries it out for the current item.
     */
    fun finishWithAction(action: String) {
        // A null view and position 0 are passed, so the listener can tell the action only from the
        // string.
        clickListener?.onItemClick(null, action, 0)
    }

    companion object {
        const val ACTION_MENU_CO_EDIT = "co_edit"
        const val ACTION_MENU_COMMON_USE = "common_use"
        const val ACTION_MENU_COMMENT = "comment"
        const val ACTION_MENU_SHARE = "share"
        const val ACTION_MENU_MORE = "more"
    }
}
