/*
 * Binds one review participant row, showing avatar, name, finish time and a coloured status label.
 * The row content comes only from the ReviewActor being bound. The status label also depends on
 * the node field, which the owner must assign before rows are bound. ReviewProcessNodeDelegate
 * creates one instance per node, sets node and process, and registers it with a nested list.
 */
package com.cybezo.process.review.delegate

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
import com.cybezo.model.process.review.BaseReviewNode
import com.cybezo.model.process.review.ReviewActor
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.process.review.common.ReviewAction
import com.cybezo.process.review.common.ReviewNodeType
import com.cybezo.process.review.common.ReviewUtils

/**
 * Each instance serves one nested list. paddingVisible is fixed at construction and decides on
 * every bind whether the blank spacer view is shown.
 */
class ReviewProcessActorDelegate(private val context: Context, private val paddingVisible: Boolean = false) : ListAdapterDelegate<ReviewActor>() {
    var process: ReviewProcess? = null
    /**
     * Read by applyStatus on each bind. When it is null, the non-Commit labels are used for
     * Untreated and Pass actors.
     */
    var node: BaseReviewNode? = null
    /**
     * Claims every ReviewActor, so the list hands all actor items to this delegate.
     */
    override fun isForViewType(item: Any): Boolean {
        return item is ReviewActor
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // The parent is passed for layout params, while attachToRoot is false so RecyclerView
        // attaches the view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_review_process_actor, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(item: ReviewActor, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The cast holds because this delegate's onCreateViewHolder only creates this ViewHolder
        // type.
        val viewHolder = holder as ViewHolder
        viewHolder.update(item)
    }

    /**
     * Declared inner so update can read the delegate's context and paddingVisible.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val blankView: View = view.findViewById(R.id.blank)
        private val avatarView: ImageView = view.findViewById(R.id.image) as ImageView
        private val avatarText: TextView = view.findViewById(R.id.image_text) as TextView
        private val nameView: TextView = view.findViewById(R.id.tv_name) as TextView
        private val statusView: TextView = view.findViewById(R.id.tv_status) as TextView
        private val timeView: TextView = view.findViewById(R.id.tv_time) as TextView
        private val iconArea: View = view.findViewById(R.id.icon_area)
        fun update(item: ReviewActor) {
            iconArea.setOnClickListener { }
            // Both branches set visibility explicitly because holders are recycled, so a row would
            // otherwise keep the state left by an earlier item.
            if (paddingVisible) {
                blankView.visibility = View.VISIBLE
            } else {
                blankView.visibility = View.GONE
            }
            UserItemHolderTools.bindUserAvatar(avatarView, avatarText, item.user, false)
            nameView.text = item.user.name
            // Only a positive finished value counts as a recorded time. For example, finished = 0
            // hides the time view instead of formatting it.
            if (item.finished > 0) {
                timeView.visibility = View.VISIBLE
                timeView.text = TimeUtils.formatTime(context.resources, item.finished)
            } else {
                timeView.visibility = View.GONE
            }
            applyStatus(item, statusView)
        }
    }

    /**
     * Chooses the status text and colour from actor.action. Untreated and Pass have two labels
     * each, picked by whether the node's type equals ReviewNodeType.Commit's ordinal. For example,
     * a Pass actor under a Commit node shows the inited_review label, while under any other node
     * it shows agreed. Actions that map to no listed case leave the text and colour as they were.
     */
    private fun applyStatus(actor: ReviewActor, actionTV: TextView) {
        // -1 is handled before ReviewUtils.toReviewAction and always shows the waiting label.
        if (actor.action == -1) {
            actionTV.text = context.getString(R.string.waiting_for_review)
            actionTV.setTextColor(ContextCompat.getColor(this@ReviewProcessActorDelegate.context, R.color.color_4))
        } else {
            val action = ReviewUtils.toReviewAction(actor.action)
            when (action) {
                // node is a mutable var, so there is no smart cast, and node!! repeats the null
                // check. The type field is compared to the enum's ordinal, so it holds the enum
                // position.
                ReviewAction.Untreated -> if (node != null && node!!.type == ReviewNodeType.Commit.ordinal) {
                    actionTV.text = context.getString(R.string.waitting_for_recommit)
                    actionTV.setTextColor(Color.parseColor("#ff9526"))
                } else {
                    actionTV.text = context.getString(R.string.reviewing)
                    actionTV.setTextColor(ContextCompat.getColor(this@ReviewProcessActorDelegate.context, R.color.color_4))
                }
                ReviewAction.Pass -> {
                    if (node != null && node!!.type == ReviewNodeType.Commit.ordinal) {
                        actionTV.text = context.getString(R.string.inited_review)
                    } else {
                        actionTV.text = context.getString(R.string.agreed)
                    }
                    // Both Pass labels share this colour, so it is set once after the branch.
                    actionTV.setTextColor(ContextCompat.getColor(this@ReviewProcessActorDelegate.context, R.color.color_11))
                }
                ReviewAction.Reject -> {
                    actionTV.text = context.getString(R.string.reject)
                    actionTV.setTextColor(ContextCompat.getColor(this@ReviewProcessActorDelegate.context, R.color.color_10))
                }
                ReviewAction.Back -> {
                    actionTV.text = context.getString(R.string.back)
                    actionTV.setTextColor(ContextCompat.getColor(this@ReviewProcessActorDelegate.context, R.color.color_4))
                }
                else -> {
                }
            }
        }

    }
}
