/*
 * Builds on AbsReviewSettingActivity's title field, remark, file list and adapter: it fills them
 * from a ReviewProcess and sends them back through ReviewOperatorPresenter.recommitReview.
 * onCreate either uses the passed-in process or fetches it by id; showProcess then copies name and
 * description, keeps the non-commit review steps, and uses the given file list or fetches all
 * review files. Every change to fileItems ends in onFileItemsReady, which enables the save button
 * by canSubmit. The presenter reports success through setDeleteVisible, which closes the page with
 * RESULT_OK.
 */
package com.cybezo.process.review

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.cybezo.R
import com.cybezo.api.ReviewApi
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.base.dialog.toast.ToastType
import com.cybezo.difflist.ItemClickListener
import com.cybezo.model.DataTypes
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.model.process.review.ReviewNodeDefinition
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.model.process.review.ReviewSubmitRequest
import com.cybezo.net.scene.NetCallBack
import com.cybezo.net.scene.NetEngine
import com.cybezo.process.review.common.ReviewNodeType
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.delegate.ReviewFileItemDelegate
import com.cybezo.process.review.presenter.ReviewOperatorPresenter
import com.cybezo.process.review.view.IReviewOperatorView

/**
 * Edits a review that was sent back to its owner and submits it again (review/submit): its
 * title, remark and files; the review steps stay as they are. Intent extras: "process" (the
 * ReviewProcess) with, optionally, "fileList" (its files), or "review_id" alone, in which case
 * the review and its files are loaded first. Ends with RESULT_OK once submitted.
 */
class ReviewEditActivity : AbsReviewSettingActivity(), IReviewOperatorView {
    private var process: ReviewProcess? = null
    private lateinit var operatorPresenter: ReviewOperatorPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        operatorPresenter = ReviewOperatorPresenter(this)
        // Registered under pageName and removed in onDestroy with the same key.
        operatorPresenter.addView(pageName, this)
        titleEditText.hint = getString(R.string.process_title_hint)
        confirmText.text = getString(R.string.save)
        confirmLayout.setOnClickListener { submit() }
        // Adds the file delegate before any file is shown by showProcess below.
        setupViews()

        val given = intent.getSerializableExtra("process") as ReviewProcess?
        if (given != null) {
            @Suppress("UNCHECKED_CAST")
            showProcess(given, intent.getSerializableExtra("fileList") as ArrayList<ReviewFileItem>?)
        } else {
            // A missing id gives -1, so nothing loads and the page stays empty.
            val reviewId = intent.getLongExtra("review_id", -1)
            if (reviewId > 0) {
                loadProcess(reviewId)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        operatorPresenter.removeView(pageName)
    }

    private fun loadProcess(reviewId: Long) {
        ReviewUtils.showLoading(this, pageName)
        NetEngine.request(ReviewApi.getReviewInfo(reviewId)).enqueue(object : NetCallBack<DataTypes.ReviewInfoResponse> {
            override fun onSuccess(response: DataTypes.ReviewInfoResponse) {
                ReviewUtils.dismissLoading(this@ReviewEditActivity, pageName)
                // A null process leaves process unset, so submit does nothing.
                if (response.process != null) {
                    showProcess(response.process, null)
                }
            }

            override fun onError(e: Exception) {
                handleException(e)
            }
        })
    }

    /**
     * Fills the page from the review; without the files given they are loaded.
     */
    private fun showProcess(review: ReviewProcess, files: List<ReviewFileItem>?) {
        process = review
        titleEditText.setText(review.name)
        descText.text = review.description
        // remark mirrors the description, with null turned into an empty string.
        remark = review.description ?: ""
        // Cleared first so a second showProcess does not duplicate steps; commit steps are
        // dropped, e.g. [Commit, step A, step B] keeps A and B.
        nodeDefinitions.clear()
        review.review?.process_definition_history?.forEach {
            if (it is ReviewNodeDefinition && it.type != ReviewNodeType.Commit.ordinal) {
                nodeDefinitions.add(it)
            }
        }
        if (files != null) {
            onFilesLoaded(files)
        } else {
            // Fetched by the inner review's id, not the process; a null items list is treated as
            // no files.
            NetEngine.request(ReviewApi.getAllReviewFiles(review.review.id)).enqueue(object : NetCallBack<DataTypes.ReviewFileListResponse> {
                override fun onSuccess(response: DataTypes.ReviewFileListResponse) {
                    onFilesLoaded(response.items ?: ArrayList())
                }

                override fun onError(e: Exception) {
                    handleException(e)
                }
            })
        }
    }

    private fun onFilesLoaded(files: List<ReviewFileItem>) {
        // Replaces rather than appends, then redraws the list and re-checks the save button.
        fileItems.clear()
        fileItems.addAll(files)
        refreshDisplayItems()
        onFileItemsReady(fileItems)
    }

    private fun submit() {
        // Does nothing until a review has been shown.
        val review = process ?: return
        remark = descText.text.toString()
        // The title is checked before the files, so only the first failing rule shows its message.
        if (reviewTitle.isEmpty()) {
            showToast(getString(R.string.please_enter_review_title), ToastType.info)
        } else if (fileItems.isEmpty()) {
            showToast(getString(R.string.please_add_at_least_one_file_to_review), ToastType.info)
        } else {
            ReviewUtils.showLoading(this, pageName)
            // Only the review id, title, remark and file versions are sent; the kept steps in
            // nodeDefinitions are not part of the request.
            val request = ReviewSubmitRequest.Builder()
                    .reviewId(review.review.id)
                    .name(reviewTitle)
                    .description(remark)
                    .itemVersions(fileItems)
                    .build()
            operatorPresenter.recommitReview(request)
        }
    }

    override fun setupViews() {
        val reviewFileItemDelegate = ReviewFileItemDelegate(context!!, -1L, false)
        adapter.addDelegate(reviewFileItemDelegate)
        // A removed file can be added again with the add row.
        reviewFileItemDelegate.setCloseListener(ItemClickListener<ReviewFileItem> { _, item, _ ->
            fileItems.remove(item)
            // Same redraw and re-check as onFilesLoaded, so the save button follows the shorter
            // list.
            refreshDisplayItems()
            onFileItemsReady(fileItems)
        })
        // The more action gets an empty handler, so tapping it does nothing on this page.
        reviewFileItemDelegate.setMoreListener(ItemClickListener<ReviewFileItem> { _, _, _ -> })
    }

    override fun onFileItemsReady(list: ArrayList<ReviewFileItem>) {
        setConfirmEnabled(canSubmit())
    }

    /**
     * The review was submitted again.
     */
    override fun setDeleteVisible(isVisible: Boolean) {
        // Dismisses the loading shown in submit, then finishes with RESULT_OK.
        ReviewUtils.dismissLoading(this, pageName)
        showToast(getString(R.string.recommitted_review), ToastType.info)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun finish() {
        super.finish()
        CybezoAnimationUtils.transitionBottomOut(this)
    }

    override fun initActionContent(): Boolean {
        // Cancel on the left closes the page without submitting and sets no result.
        actionLayoutManager?.setParams(ActionLayoutManager.Params.builder()
                .title(getString(R.string.recommit_review))
                .leftText(getString(R.string.cancel))
                .leftClickListener(View.OnClickListener { finish() })
                .build())
        return true
    }

    override fun getPageName(): String = ReviewEditActivity::class.java.simpleName
}
