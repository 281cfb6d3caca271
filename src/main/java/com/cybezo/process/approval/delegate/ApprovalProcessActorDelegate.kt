/*
 * Draws one row for each actor in an approval process: avatar, name, finish time and a coloured
 * status line. The process is fixed for the delegate's lifetime and is read at bind time for the
 * initiator check and the overall status. The signed-in user is fetched from AppDataCache on each
 * bind. The status comes first from whether the actor started the process, then from the actor's
 * action as mapped by ApprovalUtils.
 */
package com.cybezo.process.approval.delegate

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cybezo.R
import com.cybezo.base.baseutils.TimeUtils
import com.cybezo.base.item.UserItemHolderTools
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.model.AppDataCache
import com.cybezo.model.process.approval.ApprovalActor
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.process.approval.common.ApprovalAction
import com.cybezo.process.approval.common.ApprovalStatus
import com.cybezo.process.approval.common.ApprovalUtils

class ApprovalProcessActorDelegate(private val context: Context, private val process: ApprovalProcess) : ListAdapterDelegate<ApprovalActor>() {

    /**
     * Claims every ApprovalActor, so no other delegate in the same adapter should accept that
     * type.
     */
    override fun isForViewType(item: Any): Boolean {
        return item is ApprovalActor
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.layout_approval_process_actor, parent, false)
        return ViewHolder(layout)
    }

    override fun onBindViewHolder(data: ApprovalActor, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as ViewHolder).bind(data)
    }

    /**
     * The child views are looked up once when the holder is built and are reused for every actor
     * bound to it.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val ivAvatar: ImageView = v.findViewById(R.id.image)
        private val tvAvatarText: TextView = v.findViewById(R.id.image_text)
        private val tvName: TextView = v.findViewById(R.id.tv_name)
        private val tvStatus: TextView = v.findViewById(R.id.tv_status)
        private val tvTime: TextView = v.findViewById(R.id.tv_time)
        private val iconArea: View = v.findViewById(R.id.icon_area)

        fun bind(itemData: ApprovalActor) {
            // An empty listener makes the icon area clickable, so taps on it are consumed there
            // and trigger nothing.
            iconArea.setOnClickListener { }
            UserItemHolderTools.bindUserAvatar(ivAvatar, tvAvatarText, itemData.user, false)
            tvName.text = itemData.user.name
            // A zero or negative finished value counts as not finished and hides the time. Hiding
            // it also clears a time shown by a recycled row.
            if (itemData.finished > 0) {
                tvTime.visibility = View.VISIBLE
                tvTime.text = TimeUtils.formatTime(context.resources, itemData.finished)
            } else {
                tvTime.visibility = View.GONE
            }
            updateStatus(itemData, tvStatus)
        }

        /**
         * The initiator check comes before the action check. The process starter's row therefore
         * always shows the start text, whatever its action value says.
         */
        private fun updateStatus(actor: ApprovalActor, noticeText: TextView) {
            if (actor.user.id == process.user.id) {
                noticeText.setTextColor(ContextCompat.getColor(context, R.color.color_11))
                noticeText.text = context.getString(R.string.start_behavior_review)
            } else {
                when (ApprovalUtils.toApprovalAction(actor.action)) {
                    ApprovalAction.Untreated -> {
                        // The current user is read fresh on each bind, not captured at
                        // construction.
                        val currentUser = AppDataCache.getUserInfo()
                        // Both branches set the same in-review text; only the colour differs. The
                        // fixed hex colour is used only when the whole process is still Reviewing
                        // and this actor is the signed-in user. Every other untreated actor gets
                        // color_4.
                        if (ApprovalUtils.getStatus(process) == ApprovalStatus.Reviewing && actor.user.id == currentUser.id) {
                            noticeText.text = context.getString(R.string.in_behavior_review)
                            noticeText.setTextColor(Color.parseColor("#ff9500"))
                        } else {
                            noticeText.text = context.getString(R.string.in_behavior_review)
                            noticeText.setTextColor(ContextCompat.getColor(context, R.color.color_4))
                        }
                    }
                    ApprovalAction.Pass -> {
                        noticeText.text = context.getString(R.string.agreed)
                        noticeText.setTextColor(ContextCompat.getColor(context, R.color.color_11))
                    }
                    // A rejection uses color_10, while an agreed actor and the initiator share
                    // color_11.
                    ApprovalAction.Reject -> {
                        noticeText.text = context.getString(R.string.reject)
                        noticeText.setTextColor(ContextCompat.getColor(context, R.color.color_10))
                    }
                    else -> {
                    }
                }
            }
        }
    }

}
