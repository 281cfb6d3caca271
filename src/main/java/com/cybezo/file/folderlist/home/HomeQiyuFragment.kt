/*
 * Shows a list with exactly one row: the enterprise name from the cached user info. onCreate
 * builds that row's item. The adapter then reads it through getItem and getItemCount, which always
 * return that item and a count of 1. A single registered delegate inflates and binds the row.
 * Tapping the row asks the file router service, found through ARouter, to open the offline screen
 * for this fragment.
 */
package com.cybezo.file.folderlist.home

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.cybezo.base.framework.BaseMixedListDataFragment
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.file.R
import com.cybezo.model.AppDataCache
import com.cybezo.service.file.IFileRouterService

/**
 * 协作企优
 */

class HomeQiyuFragment : BaseMixedListDataFragment() {
    /**
     * This is set in onCreate, so getItem must not run before onCreate or the lateinit access
     * throws.
     */
    private lateinit var qiyuItem: QiyuItemDelegate.QiyuItem

    companion object {
        const val tagTitleQiyu = "tag_title_qiyu"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        qiyuItem = QiyuItemDelegate.QiyuItem(AppDataCache.getUserInfo().enterprise.name)
    }

    override fun registerDelegates(adapterDelegates: MutableList<ListAdapterDelegate<*>>) {
        // This throws if the fragment is not attached to a context when the delegates are
        // registered.
        val context = context!!
        val qiyuItemDelegate = QiyuItemDelegate(context)
        // The clicked view, item and position are ignored, so a click always makes the same
        // gotoOffline(this, true) call.
        qiyuItemDelegate.setOnItemClickListener { view, item, position ->
            (ARouter.getInstance()
                    .build("/file/service/FileRouterService")
                    .navigation() as IFileRouterService).gotoOffline(this@HomeQiyuFragment, true)
        }
        adapterDelegates.add(qiyuItemDelegate)
    }

    /**
     * The position is ignored, which is correct only because getItemCount reports exactly one row.
     */
    override fun getItem(position: Int): Any {
        return qiyuItem
    }

    override fun getItemCount(): Int {
        return 1
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    class QiyuItemDelegate(val context: Context) : ListAdapterDelegate<QiyuItemDelegate.QiyuItem>() {

        override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
            // Passing parent with attachToRoot false lets the row use the parent's layout params
            // while the list adds the view itself.
            return QiyuItemViewHolder(context, LayoutInflater.from(context).inflate(R.layout.folder_home_common_item, parent, false))
        }

        override fun onBindViewHolder(item: QiyuItem, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
            (holder as QiyuItemViewHolder).bind(item)
        }

        /**
         * A count of -1 is the default until setCount is called.
         */
        class QiyuItem(private val enterpriseName: String, private var itemCount: Int = -1) {

            fun getName(): String {
                return enterpriseName
            }

            fun setCount(value: Int) {
                itemCount = value
            }

            fun getCount(): Int {
                return itemCount
            }
        }

        class QiyuItemViewHolder(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val nameView: TextView = itemView.findViewById<View>(R.id.tv_name) as TextView
            private val descView: TextView = itemView.findViewById<View>(R.id.tv_desc) as TextView

            fun bind(item: QiyuItem) {
                nameView.text = item.getName()
                // The description is always hidden, so the row shows only the enterprise name.
                descView.visibility = View.GONE
            }

        }
    }
}
