/*
 * Base holder for finished-transfer rows. It finds the icon, name and description views once at
 * construction for subclasses to fill. It gives ListDividerItemDecoration the same divider for
 * every position, and setDividerDrawable must run before the decoration reads it, because the
 * lateinit field throws otherwise.
 */
package com.cybezo.file.transfer.holder

import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.file.R

abstract class TransferSucceedRecordHolder(view: View): RecyclerView.ViewHolder(view), ListDividerItemDecoration.DividerOperateInterface {

    protected val iconView = view.findViewById<ImageView>(R.id.iv_item)
    protected val nameView = view.findViewById<TextView>(R.id.tv_name)
    protected val descView = view.findViewById<TextView>(R.id.tv_desc)

    private lateinit var dividerDrawable: Drawable

    fun setDividerDrawable(dividerDrawable: Drawable) {
        this.dividerDrawable = dividerDrawable
    }

    override fun getDividerDrawable(position: Int): Drawable {
        return dividerDrawable
    }
}
