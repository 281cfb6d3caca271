/*
 * Shows a Contact as a list row with avatar and name, and tapping the avatar area opens that
 * contact's detail screen. The delegate takes any Contact item and inflates the row. Its
 * ViewHolder fields are filled by ViewBinder from their @ViewBind ids during init, and bind then
 * fills them for each contact.
 */
package com.cybezo.process.review.delegate

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.cybezo.CybezoRedirector
import com.cybezo.R
import com.cybezo.base.item.UserItemHolderTools
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.model.user.Contact

class ReviewVisitorDelegate(private val context: Context) : ListAdapterDelegate<Contact>() {

    override fun isForViewType(item: Any): Boolean {
        return item is Contact
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_review_visitor, parent, false)
        return ViewHolder(view)
    }

    /**
     * payloads is ignored, so every update rebinds the full row.
     */
    override fun onBindViewHolder(item: Contact, pos: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as ViewHolder).bind(item)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @ViewBind(id = R.id.name)
        private var name: TextView? = null
        @ViewBind(id = R.id.image_text)
        private var iconText: TextView? = null
        @ViewBind(id = R.id.image)
        private var icon: ImageView? = null
        @ViewBind(id = R.id.icon_area)
        private var iconArea: View? = null

        /**
         * This must run before bind; the fields start as null, and the safe calls in bind skip any
         * that stay null.
         */
        init {
            ViewBinder.bind(this, view)
        }

        fun bind(user: Contact) {
            // The listener is set again on every bind, so it captures the current contact rather
            // than one from a recycled row.
            iconArea?.setOnClickListener { // 点击联系人-详情
                CybezoRedirector.openContactDetailForContext(context, user)
            }
            UserItemHolderTools.bindUserAvatar(icon, iconText, user, false)//加载头像
            name?.text = user.name
        }
    }
}
