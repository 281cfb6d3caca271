/*
 * Shows the comments of one approval process as a section of a mixed list, drawing rows from
 * ApprovalCommentListPresenter, which owns the item list. loadData asks the presenter to fetch by
 * the repository's process id. The presenter calls back clearComments and showComment, and both
 * redraw the section. Tapping another user's comment opens the mention input for that user.
 * Long-pressing a text comment copies it, and tapping a contact opens that contact's detail.
 */
package com.cybezo.process.approval.view

import android.view.View
import com.cybezo.CybezoRedirector
import com.cybezo.R
import com.cybezo.base.baseutils.ThirdPartyRedirect
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.framework.BaseMixedListDataView
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.list.TitleElementDelegate
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.file.comments.delegate.CommentItemDelegate
import com.cybezo.file.folderlist.adapters.element.VerticalEmptyDelegate
import com.cybezo.model.AppDataCache
import com.cybezo.model.Comment
import com.cybezo.model.user.Contact
import com.cybezo.model.user.User
import com.cybezo.model.user.UserInfo
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.presenter.ApprovalCommentListPresenter
import com.cybezo.process.approval.presenter.ApprovalRedirectorPresenter

/**
 * pageInterface serves as the host for both delegates and navigation, and may be a fragment or an
 * activity.
 */
internal class ApprovalCommentView(private val pageInterface: BasePageInterface, private val modelRepository: ApprovalModelRepository) : BaseMixedListDataView(), IApprovalCommentListView {
    /**
     * Count and getItem both read listPresenter.items, so positions always match the list being
     * drawn.
     */
    override fun getItemCount(): Int = listPresenter.items.size

    /**
     * Property initializers run before the init block below, so both presenters exist when
     * createDelegates wires listeners that use them.
     */
    private var listPresenter = ApprovalCommentListPresenter(pageInterface, this)
    private var redirectorPresenter = ApprovalRedirectorPresenter()

    init {
        createDelegates(delegates)
        // The model is assigned after the delegates are built and must be in place before loadData
        // runs.
        listPresenter.model = modelRepository.commentModel
    }

    override fun loadData() {
        listPresenter.getItems(modelRepository.getProcessId())
    }

    override fun getItem(position: Int): Any {
        return listPresenter.items[position]
    }

    override fun createDelegates(adapterDelegates: MutableList<ListAdapterDelegate<*>>) {
        val clickListener = object : ItemClickListener<Comment> {
            override fun onItemClick(view: View, value: Comment, i: Int) {
                // Comparing the cached user's id with the author's id makes a tap on one's own
                // comment do nothing.
                val userInfo: UserInfo = AppDataCache.getUserInfo()
                // 自己的评论不可@自己
                if (userInfo.id != value.user.id) {
                    // A fragment host gets the result back in the fragment; otherwise it goes to
                    // the host's activity, both under request code 43.
                    if (pageInterface is BaseFragment) {
                        redirectorPresenter.startAtInputFromFragment(pageInterface, modelRepository.getProcessId(), value.user)
                    } else {
                        redirectorPresenter.startAtInputFromActivity(pageInterface.baseActivity, modelRepository.getProcessId(), value.user)
                    }
                }

            }
        }
        val commentDelegate = object : CommentItemDelegate(pageInterface.baseActivity) {
            // Reports every comment as not operable to CommentItemDelegate.
            override fun isCommentOperable(any: Comment?): Boolean {
                return false
            }

        }
        commentDelegate.setOnCommentClickListener(clickListener)
        commentDelegate.setOnCommentLongClickListener(object : ItemClickListener<Comment> {
            override fun onItemClick(view: View, any: Comment, i: Int) {
                // Only non-voice comments have their content copied and confirmed by a toast;
                // long-pressing a voice comment does nothing.
                if (!any.is_voice) {
                    ThirdPartyRedirect.copyToClipboard(pageInterface.baseActivity, any.content)
                    MessageToast.showText(pageInterface.baseActivity, pageInterface.baseActivity.getString(R.string.review_been_copied))
                }

            }
        })
        commentDelegate.setOnContactClickListener(object : ItemClickListener<Contact> {
            override fun onItemClick(view: View, any: Contact, i: Int) {
                // The cast throws ClassCastException if the delegate ever passes a Contact that is
                // not a User.
                CybezoRedirector.openContactDetailForUser(pageInterface.baseActivity, any as User)
            }
        })
        // Rows are matched to these three delegates: comments, vertical empty spacers and titles.
        adapterDelegates.add(commentDelegate)
        adapterDelegates.add(VerticalEmptyDelegate(pageInterface.baseActivity))
        adapterDelegates.add(TitleElementDelegate(pageInterface.baseActivity))
    }


    /**
     * The presenter owns the comment list, so additions go through it rather than into this view.
     */
    fun addComment(comment: Comment) {
        listPresenter.addComment(comment)
    }

    override fun clearComments() {
        // The model has replaced its rows with the loaded ones; redrawing them from listPresenter
        // ends this section's loading.
        this.notifyDataChanged()
    }

    /**
     * Redraws the whole section from listPresenter's items instead of inserting the single row.
     */
    override fun showComment(comment: Comment) {
        this.notifyDataChanged()
    }

    companion object {
        val TAG: String = ApprovalCommentView::class.java.simpleName
    }

}
