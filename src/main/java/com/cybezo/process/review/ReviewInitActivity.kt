/*
 * Starts a review of the files passed in through the intent. Those files are filtered into review
 * file items, and their original version list is fetched. Reviewer nodes and visitors come from
 * two embedded fragments, and a built request is submitted through the operator presenter. The
 * confirm button is enabled only while canSubmit() holds, and this is re-checked after reviewer
 * changes, file removal and each onFileItemsReady call. On success, setDeleteVisible shows a
 * toast, dismisses loading and goes back; an item-deleted error dismisses loading and finishes the
 * page.
 */
package com.cybezo.process.review

import android.os.Bundle
import android.view.View
import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.base.dialog.toast.ToastType
import com.cybezo.base.framework.exception.ExpectedExceptionHandler
import com.cybezo.difflist.ItemClickListener
import com.cybezo.model.AppDataCache
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.model.process.review.ReviewNodeDefinition
import com.cybezo.model.process.review.ReviewSubmitRequest
import com.cybezo.model.user.Contact
import com.cybezo.net.NetworkException
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.delegate.ReviewFileItemDelegate
import com.cybezo.process.review.presenter.ReviewOperatorPresenter
import com.cybezo.process.review.view.IReviewOperatorView
import com.cybezo.process.review.widget.AddReviewVisitorFragment
import com.cybezo.process.review.widget.AddReviewerFragment

class ReviewInitActivity : AbsReviewSettingActivity(), IReviewOperatorView {
    /**
     * Default first node holding only the current user, prepended to nodeDefinitions at submit
     * time.
     */
    private lateinit var firstDefinitionNode: ReviewNodeDefinition
    private lateinit var operatorPresenter: ReviewOperatorPresenter

    private val reviewerFragment = AddReviewerFragment()
    private val visitorFragment = AddReviewVisitorFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // A missing extra gives null, so nothing is added and fileItems stays empty, which makes a
        // confirm tap show the add-file toast.
        val list = intent.getSerializableExtra("ItemLists") as ArrayList<FileItem>?
        if (list != null) {
            // addedItems receives every passed item, including sensitive ones that are kept out of
            // fileItems below.
            addedItems.addAll(list)
            // Sensitive files are left out when the enterprise forbids creating reviews for them
            val reviewItems = ReviewFileItem.from(list.filter { !(it.isSensitiveInvalid() && userInfo?.enterprise?.sensitive_control_strategy?.is_review_create_disabled == true) })
            fileItems.addAll(reviewItems)
            // Only items whose isYiqixie() is false are sent for the origin version lookup.
            reviewFilePresenter.getOriginFileVersionList(reviewItems.filter { !it.isYiqixie() })
        }

        //默认的第一个节点
        firstDefinitionNode = ReviewNodeDefinition(1, ArrayList<Contact>().apply {
            add(Contact().apply {
                id = AppDataCache.getUserInfo().id
            })
        })

        titleEditText.hint = getString(R.string.process_title_hint)
        confirmText.text = getString(R.string.send_review)
        confirmLayout.setOnClickListener {
            remark = descText.text.toString()
            // Checks run in order title, files, nodes; only the first failing check shows its
            // toast.
            if (reviewTitle.isEmpty()) {
                showToast(getString(R.string.please_enter_review_title), ToastType.info)
            } else if (fileItems.isEmpty()) {
                showToast(getString(R.string.please_add_at_least_one_file_to_review), ToastType.info)
            } else if (nodeDefinitions.isEmpty()) {
                showToast(getString(R.string.please_add_at_least_one_node), ToastType.info)
            } else {
                // The loading dialog is hidden in setDeleteVisible on success, or in
                // handleException on any error.
                ReviewUtils.showLoading(this, pageName)

                // The identity check keeps a repeated tap from prepending the node twice: [A]
                // becomes [first, A], and a second tap leaves it unchanged because first is
                // already at index 0.
                if (nodeDefinitions.firstOrNull() !== firstDefinitionNode) nodeDefinitions.add(0, firstDefinitionNode)
                val request = ReviewSubmitRequest.Builder()
                        .name(reviewTitle)
                        .description(remark)
                        .itemVersions(fileItems)
                        .tasks(nodeDefinitions)
                        .visitors(contacts)
                        .build()
                operatorPresenter.initReview(request)
            }
        }
        setupViews()

        reviewerFragment.setOnAddReviewerListener(object : AddReviewerFragment.OnAddReviewerListener {
            override fun onAddReviewer(list: List<ReviewNodeDefinition>) {
                // The fragment's list replaces nodeDefinitions wholesale, which drops any
                // previously prepended first node, so the next submit adds it again.
                nodeDefinitions.clear()
                nodeDefinitions.addAll(list)
                if (canSubmit()) setConfirmEnabled(true) else setConfirmEnabled(false)
            }
        })

        supportFragmentManager.beginTransaction().replace(R.id.reviewer_container, reviewerFragment).commit()

        visitorFragment.setOnVisitorSelectedChangedListener(object : AddReviewVisitorFragment.OnVisitorSelectedChangedListener {
            override fun onVisitorSelectedChanged(visitors: List<Contact>) {
                // The selected visitors replace contacts entirely, and these become the request's
                // visitors.
                contacts.clear()
                contacts.addAll(visitors)
            }
        })

        supportFragmentManager.beginTransaction().replace(R.id.visitor_container, visitorFragment).commit()
        refreshDisplayItems()

        // The confirm listener reads operatorPresenter only when tapped, by then this line has
        // initialised it.
        operatorPresenter = ReviewOperatorPresenter(this)
        operatorPresenter.addView(pageName, this)

        // Sets the initial button state from the files and nodes present after setup.
        if (canSubmit()) setConfirmEnabled(true) else setConfirmEnabled(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        operatorPresenter.removeView(pageName)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        CybezoAnimationUtils.transitionBottomOut(this)
    }

    override fun handleException(error: Throwable): Boolean {
        // Despite the name, this holds the classified exception type, not a success flag.
        val handleSuccess = ExpectedExceptionHandler.getExceptionType(error)
        if (NetworkException.NetExcep.item_is_deleted == handleSuccess) {
            ReviewUtils.dismissLoading(this, pageName)
            // Passes finish as the Runnable to the two-argument overload, so the page closes once
            // the deleted-item error is handled.
            handleException(error, Runnable { finish() })
            return true
        }
        // Every other error goes to the base class handling.
        return super.handleException(error)
    }

    override fun setupViews() {
        // Throws if context is null.
        val reviewFileItemDelegate = ReviewFileItemDelegate(context!!, -1L, false)
        adapter.addDelegate(reviewFileItemDelegate)
        reviewFileItemDelegate.setCloseListener(ItemClickListener<ReviewFileItem> { _, item, _ ->
            fileItems.remove(item)
            refreshDisplayItems()
            onFileItemsReady(fileItems)
        })

        // Taps on the more action are ignored on this page.
        reviewFileItemDelegate.setMoreListener(ItemClickListener<ReviewFileItem> { _, _, _ -> })
    }

    override fun onFileItemsReady(items: ArrayList<ReviewFileItem>) {
        if (canSubmit()) setConfirmEnabled(true) else setConfirmEnabled(false)
    }

    /**
     * Acts as the success callback after initReview; the visible argument is not read.
     */
    override fun setDeleteVisible(visible: Boolean) {
        showToast(getString(R.string.init_review_succesful), ToastType.info)
        ReviewUtils.dismissLoading(this, pageName)
        // Goes through onBackPressed so the bottom-out transition also plays after success.
        onBackPressed()
    }

    override fun initActionContent(): Boolean {
        val params0 = ActionLayoutManager.Params.builder()
                .title(getString(R.string.send_review))
                .leftText(getString(R.string.cancel))
                .leftClickListener(View.OnClickListener { onBackPressed() })

        actionLayoutManager!!.setParams(params0.build())
        return true
    }

    /**
     * Used as the key for presenter view registration and for the loading dialog.
     */
    override fun getPageName(): String = ReviewInitActivity::class.java.simpleName
}
