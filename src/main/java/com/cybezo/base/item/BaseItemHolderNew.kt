/*
 * ViewHolder for list rows that looks up its optional child views once by id and offers setters to
 * show, hide, enable, check and wire them. Each lookup may give null when the layout lacks that
 * id, and every setter uses safe calls, so one holder class serves layouts that contain only some
 * of these views. It also supplies a divider drawable to ListDividerItemDecoration, either the one
 * assigned to dividerDrawable or a default resource.
 */
package com.cybezo.base.item

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.cybezo.base.R
import com.cybezo.difflist.ListDividerItemDecoration

/**
 * 把数据展示部分及需要修改的部分控件初始化好
 *
 * @param itemView        item 布局对象
 */
open class BaseItemHolderNew(protected val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), ListDividerItemDecoration.DividerOperateInterface{

    protected val moreButton: ImageView?
    protected val checkBox: CheckBox?
    protected var thumbView: ImageView?
    protected var antiVirusView: ImageView?
    protected var nameView: TextView?
    protected var dateView: TextView?
    var downloadTagView: ImageView?
    var dividerDrawable: Drawable? = null

    init {
        // A view with a matching id but a different widget type throws ClassCastException here.
        this.moreButton = itemView.findViewById(R.id.item_more) as ImageView?
        this.checkBox = itemView.findViewById(R.id.radioSelected) as CheckBox?
        this.thumbView = itemView.findViewById(R.id.album_thumb) as ImageView?
        this.antiVirusView = itemView.findViewById(R.id.iv_anti_virus) as ImageView?
        this.nameView = itemView.findViewById(R.id.album_name) as TextView?
        this.dateView = itemView.findViewById(R.id.album_date) as TextView?
        this.downloadTagView = itemView.findViewById(R.id.iv_download_tag) as ImageView?
    }

    fun setMoreVisible(more: Boolean) {
        moreButton?.visibility = if (more) View.VISIBLE else View.GONE
    }

    fun setCheckBoxVisible(visible: Boolean) {
        checkBox?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setMoreEnabled(enabled:Boolean){
        moreButton?.isEnabled = enabled
        // A disabled more button is also dimmed to 30% opacity.
        moreButton?.alpha =if(enabled) 1.0f else 0.3f
    }

    fun setCheckBoxEnabled(enabled:Boolean){
        checkBox?.isEnabled = enabled
    }

    fun setChecked(checked: Boolean) {
        checkBox?.isChecked = checked
    }

    /**
     * Setting a click listener makes a view clickable again, so calling setMoreClickListener after
     * this re-enables clicks on the more button.
     */
    fun setSelectionMode(selectionMode: Boolean) {
        checkBox?.visibility = if(selectionMode) View.VISIBLE else View.GONE
        moreButton?.isClickable = !selectionMode
    }

    fun bindCheckBox(checked: Boolean, listener: CompoundButton.OnCheckedChangeListener) {
        setCheckBoxVisible(true)
        // The listener is removed before the state is set so that setting the new value does not
        // fire a listener left from an earlier bind of this recycled holder.
        checkBox?.setOnCheckedChangeListener(null)
        checkBox?.isChecked = checked
        checkBox?.setOnCheckedChangeListener(listener)
    }

    fun setAntiVirusVisible(visible: Boolean){
        antiVirusView?.visibility = if(visible) View.VISIBLE else View.GONE
    }

    fun setDownloadTagVisible(visible: Boolean){
        downloadTagView?.visibility = if(visible) View.VISIBLE else View.GONE
    }


    fun setItemClickable(clickable: Boolean) {
        itemView.isClickable = clickable
    }

    fun setMoreClickListener(listener: View.OnClickListener) {
        moreButton?.setOnClickListener(listener)
    }

    /**
     * The position is ignored, so every row gets the same drawable.
     */
    override fun getDividerDrawable(position: Int): Drawable {
        return if(dividerDrawable != null){
            dividerDrawable!!
        } else {
            ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2)!!
        }
    }


}
