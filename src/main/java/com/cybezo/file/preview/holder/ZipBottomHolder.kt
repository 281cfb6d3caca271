/*
 * Bottom bar for zip previews, with unzip-all and more buttons. bindViews must run before
 * bindItem, because bindItem reads the lateinit views.
 */
package com.cybezo.file.preview.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cybezo.base.framework.BaseActivity
import com.cybezo.file.R
import com.cybezo.model.item.BaseItem

class ZipBottomHolder(activity: BaseActivity) : BottomHolder(activity) {
    lateinit var unzipAll: View
    lateinit var more: View
    override fun bindViews(viewGroup: ViewGroup) {
        super.bindViews(viewGroup)
        LayoutInflater.from(activity).inflate(R.layout.zip_viewer_menu_bottom, viewGroup, true)
        unzipAll = viewGroup.findViewById(R.id.unzip_all)
        more = viewGroup.findViewById(R.id.more)
    }

    override fun bindItem(item: BaseItem?) {
        super.bindItem(item)
        // Alpha follows enabled as it stands at bind time, so a later change to enabled needs
        // another bindItem.
        setEnabledAlpha(unzipAll, enabled)
        // clickListener is read when a button is tapped, so a listener set after binding still
        // receives "unzip_all" or "more".
        unzipAll.setOnClickListener { view -> clickListener?.onItemClick(view, "unzip_all", 0) }
        more.setOnClickListener { view -> clickListener?.onItemClick(view, "more", 0) }
    }
}
