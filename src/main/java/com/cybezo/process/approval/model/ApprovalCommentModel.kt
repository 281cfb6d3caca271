/*
 * Keeps an approval's comments and the rows a comment list shows: a title row followed by either
 * the comments or an empty-state row. getItems with an id starts a load task, setComments replaces
 * the comments and addComment appends one, and the last two rebuild the rows from scratch. The
 * comments are saved and restored under the "comments" key.
 */
package com.cybezo.process.approval.model

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.cybezo.R
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.list.TitleElement
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.file.folderlist.adapters.element.VerticalEmptyDelegate
import com.cybezo.model.Comment
import java.io.Serializable
import taskpoll.execute.TaskBuilder

class ApprovalCommentModel(private val context: Context, pageInterface: BasePageInterface) : IModel {

    private val titleElement: TitleElement
    private val emptyElement: VerticalEmptyDelegate.Element
    private var comments: ArrayList<Comment> = ArrayList()
    private var items: ArrayList<Serializable> = ArrayList()
    internal val pageInterface: BasePageInterface


    init {
        this.pageInterface = pageInterface
        this.titleElement = TitleElement(
                ContextCompat.getColor(context, R.color.page_background_default),
                ContextCompat.getColor(context, R.color.color_2),
                context.getString(R.string.behavior_review_comment),
                false, SystemHelper.dpToPx(context, 15f))
        this.emptyElement = VerticalEmptyDelegate.Element()
        this.emptyElement.setContent(context.getString(R.string.empty_comment))
    }

    /**
     * Appends without clearing, so calling it twice, or after a rebuild, yields a second title
     * row; the next rebuild removes it.
     */
    fun addTitle() {
        items.add(titleElement)
    }

    /**
     * Returns the live list, which later rebuilds change in place.
     */
    fun getItems(): List<Serializable> {
        return items
    }

    fun getComments(): ArrayList<Comment> {
        return comments
    }

    fun getItems(approvalId: Long, callback: ICallback<List<Serializable>>) {
        TaskBuilder.getInstance().execute(ApprovalCommentItemsProcessable(this, approvalId, callback))
    }

    /**
     * Replaces the comments with a loaded list (null for none) and rebuilds the rows.
     */
    internal fun setComments(list: List<Comment>?) {
        // Copying means later changes to the caller's list do not reach the model; for example,
        // null gives the rows [title, empty].
        comments = ArrayList(list ?: emptyList())
        rebuildItems()
    }

    fun addComment(comment: Comment) {
        comments.add(comment)
        rebuildItems()
    }

    // Title first, then the comments or an empty placeholder when there are none
    private fun rebuildItems() {
        items.clear()
        items.add(titleElement)
        if (comments.isEmpty())
            items.add(emptyElement)
        else
            items.addAll(comments)
    }

    override fun onRestoreState(bundle: Bundle?) {
        if (bundle != null) {
            val serializable = bundle.getSerializable("comments")
            if (serializable != null) {
                comments = serializable as ArrayList<Comment>
                rebuildItems()
            }
        }
    }

    override fun onSaveState(bundle: Bundle?) {
        // An empty list is not saved, so a later restore finds no key and keeps whatever comments
        // the model already has.
        if (!comments.isEmpty() && null != bundle) {
            bundle.putSerializable("comments", comments)
        }
    }
}
