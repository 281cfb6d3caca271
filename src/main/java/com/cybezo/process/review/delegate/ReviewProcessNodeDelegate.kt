/*
 * Renders each review node as one row holding a nested list, with a sort header element first and
 * the node's actors after it. When a row is bound, the holder registers an actor delegate and a
 * sort delegate on the nested layout. It then rebuilds its item list from either a recorded
 * ReviewNodeInfo or a ReviewNodeDefinition, copies the Element's checked flag onto the header, and
 * finally hands the items to the layout and renders them. The action string, compared to
 * ReviewProcessActivity.getViewAction(), picks view mode or the other mode. The two modes differ
 * in padding and in whether return information is shown.
 */
package com.cybezo.process.review.delegate

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cybezo.R
import com.cybezo.base.framework.view.NestedLinearLayout
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.model.process.review.BaseReviewNode
import com.cybezo.model.process.review.ReviewActor
import com.cybezo.model.process.review.ReviewNodeDefinition
import com.cybezo.model.process.review.ReviewNodeInfo
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.process.review.ReviewProcessActivity
import com.cybezo.process.review.common.ReviewUtils

import java.io.Serializable

/**
 * reviewProcess supplies the definition history used to find a node's position, and action is
 * fixed for the delegate's lifetime.
 */
class ReviewProcessNodeDelegate(private val context: Context, private val reviewProcess: ReviewProcess, private val action: String) : ListAdapterDelegate<ReviewProcessNodeDelegate.Element>() {


    override fun isForViewType(item: Any): Boolean {
        return item is Element
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_review_process_node, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(item: Element, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val viewHolder = holder as ViewHolder
        viewHolder.bind(item)
    }


    private inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nestedLayout: NestedLinearLayout = view.findViewById(R.id.nested_linear_layout) as NestedLinearLayout
        /**
         * Owned by the holder and reused across binds, so bind clears it before rebuilding.
         */
        private val items = ArrayList<Serializable>()

        fun bind(nodeElement: Element) {
            val node = nodeElement.getNode()
            // View mode gives actor and sort rows with the spacer hidden. The other mode shows the
            // spacer.
            if (action == ReviewProcessActivity.getViewAction()) {
                val actorDelegate = ReviewProcessActorDelegate(context, false)
                actorDelegate.node = node
                actorDelegate.process = reviewProcess
                nestedLayout.addDelegate(actorDelegate)
                nestedLayout.addDelegate(ReviewProcessSortDelegate(context, false))
            } else {
                val actorDelegate = ReviewProcessActorDelegate(context, true)
                actorDelegate.process = reviewProcess
                actorDelegate.node = node
                nestedLayout.addDelegate(actorDelegate)
                val sortDelegate = ReviewProcessSortDelegate(context, true)
                nestedLayout.addDelegate(sortDelegate)
            }
            items.clear()
            // Assigned in both ReviewNodeInfo branches before it is used. Definition nodes declare
            // their own header element instead.
            var sortElement: ReviewProcessSortDelegate.Element
            if (action == ReviewProcessActivity.getViewAction()) {
                if (node is ReviewNodeInfo) {
                    // indexOf relies on equals. Only the first history entry, index 0, passes
                    // false as the header's third argument, and any other result, including -1
                    // when the node is absent, passes true. For example, with history [A, B], node
                    // A gets false and node B gets true.
                    val index = reviewProcess.review.process_definition_history!!.indexOf(node)
                    if (index == 0) {
                        sortElement = ReviewProcessSortDelegate.Element(node.definition_sort, ReviewUtils.getReviewNodeTypeName(context, ReviewUtils.toReviewNodeType(node.type)), false)
                    } else {
                        sortElement = ReviewProcessSortDelegate.Element(node.definition_sort, ReviewUtils.getReviewNodeTypeName(context, ReviewUtils.toReviewNodeType(node.type)), true)
                    }
                    val nodeInfo = node as ReviewNodeInfo
                    // For a node that was sent back, the header records who returned it. When no
                    // review user has action 3, firstOrNull gives null and backFrom stays unset.
                    if (nodeInfo!!.return_review_info != null) {
                        val returnUsers = nodeInfo!!.return_review_info!!.review_users
                        // The actor with action 3 is the one who sent the node back
                        val user = returnUsers.firstOrNull { it -> it!!.action == 3 }
                        if (user != null) sortElement.backFrom = user.user.name


                    }
                    // The header is added before the actors, so the nested list shows it above the
                    // node's users.
                    items.add(sortElement)

                    val actors = nodeInfo!!.review_users
                    items.addAll(actors)
                } else if (node is ReviewNodeDefinition) {
                    // Definition nodes always pass true and carry no return information. Their raw
                    // users are converted through ReviewActor.from.
                    val sortElement = ReviewProcessSortDelegate.Element(node.definition_sort, ReviewUtils.getReviewNodeTypeName(context, ReviewUtils.toReviewNodeType(node.type)), true)
                    items.add(sortElement)
                    items.addAll(ReviewActor.from(node!!.users))
                }
            } else {
                // This has the same header rule as view mode, but backFrom is never set here.
                if (node is ReviewNodeInfo) {
                    val index = reviewProcess.review.process_definition_history!!.indexOf(node)
                    if (index == 0) {
                        sortElement = ReviewProcessSortDelegate.Element(node.definition_sort, ReviewUtils.getReviewNodeTypeName(context, ReviewUtils.toReviewNodeType(node.type)), false)
                    } else {
                        sortElement = ReviewProcessSortDelegate.Element(node.definition_sort, ReviewUtils.getReviewNodeTypeName(context, ReviewUtils.toReviewNodeType(node.type)), true)
                    }
                    items.add(sortElement)
                    val actors = node!!.review_users
                    items.addAll(actors)
                } else if (node is ReviewNodeDefinition) {
                    val sortElement = ReviewProcessSortDelegate.Element(node.definition_sort, ReviewUtils.getReviewNodeTypeName(context, ReviewUtils.toReviewNodeType(node.type)), true)
                    items.add(sortElement)
                    items.addAll(ReviewActor.from(node!!.users))
                }
            }
            // This must run after items are filled, because it only updates the header elements
            // already in the list.
            updateChecked(nodeElement)

            // The items are passed to the layout first and then renderItems draws them.
            nestedLayout.setItems(items)
            nestedLayout.renderItems()
        }

        /**
         * Copies the Element's checked flag onto every sort header in items and skips the actor
         * entries.
         */
        fun updateChecked(nodeElement: Element) {
            for (item in items) {
                if (item is ReviewProcessSortDelegate.Element) {
                    item.checked = nodeElement.isChecked()
                }
            }
        }
    }

    /**
     * Pairs a node with a checked flag. Because the flag lives on the Element rather than the
     * holder, it survives recycling and is reapplied on every bind.
     */
    class Element(private val node: BaseReviewNode) {
        private var checked: Boolean = false

        fun getNode(): BaseReviewNode {
            return node
        }

        fun setChecked(checked: Boolean) {
            this.checked = checked
        }

        fun isChecked(): Boolean {
            return checked
        }

        companion object {

            fun create(node: BaseReviewNode): Element {
                return Element(node)
            }

            /**
             * Produces one Element per node in input order, each starting unchecked. An empty
             * input gives an empty list.
             */
            fun fromNodes(allNode: List<BaseReviewNode>): List<Element> {
                val result = ArrayList<Element>()
                for (node in allNode) {
                    result.add(create(node))
                }
                return result
            }
        }
    }

}
