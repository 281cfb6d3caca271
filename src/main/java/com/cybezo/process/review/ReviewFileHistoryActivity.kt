/*
 * Shows the committed versions of one review item's file as a list, and a tapped version opens in
 * the review file browser. onCreate reads the review and item ids from the launch intent or from
 * saved state, then wires the list, refresh layout and delegate, and asks ReviewFilePresenter for
 * the history. The presenter answers through showFiles, which stops both loading indicators and
 * fills the adapter with either the first PREVIEW_COUNT versions or all of them. The two ids
 * survive recreation through onSaveInstanceState, under the same keys that createIntent writes.
 */
package com.cybezo.process.review

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.cybezo.CybezoRedirector
import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.base.framework.BaseActionBarActivity
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.difflist.adapter.ListDelegationAdapter
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.process.review.delegate.ReviewFileItemHistoryDelegate
import com.cybezo.process.review.presenter.ReviewFilePresenter
import com.cybezo.process.review.view.IReviewFileView
import com.cybezo.widget.view.CustomRefreshLayout
import com.cybezo.widget.view.PageContainer

class ReviewFileHistoryActivity : BaseActionBarActivity(), IReviewFileView {

    /**
     * Backing list handed to the adapter; showFiles clears and refills it on each result, so it
     * holds only the latest answer.
     */
    private val fileItems = ArrayList<ReviewFileItem>()
    private var reviewId: Long = -1
    private var reviewItemId: Long = -1
    private lateinit var pageContent: PageContainer
    private lateinit var recyclerView: RecyclerView
    private val adapter = ListDelegationAdapter<ReviewFileItem>()
    private val historyDelegate = ReviewFileItemHistoryDelegate(getContext(), reviewId, PREVIEW_COUNT)
    private lateinit var refreshLayout: CustomRefreshLayout
    private lateinit var reviewFilePresenter: ReviewFilePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_file_history)
        if (savedInstanceState == null) {
            reviewId = intent.getLongExtra("reviewId", -1)
            reviewItemId = intent.getLongExtra("reviewItemId", -1)
        } else {
            reviewId = savedInstanceState.getLong("reviewId", -1)
            reviewItemId = savedInstanceState.getLong("reviewItemId", -1)
        }
        // The delegate was built while reviewId still held -1, so it gets the real id here, before
        // any row is bound.
        historyDelegate.reviewId = reviewId
        pageContent = findViewById<PageContainer>(R.id.page_content)
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        refreshLayout = findViewById<CustomRefreshLayout>(R.id.refresh_layout)
        // Pull-to-refresh reruns the same query, and showFiles ends the spinner.
        refreshLayout.setOnRefreshListener { reviewFilePresenter.getReviewFileHistoryList(reviewId, reviewItemId) }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(ListDividerItemDecoration(context))
        adapter.addDelegate(historyDelegate)
        // A version opens for preview within the review.
        historyDelegate.setItemClickListener(ItemClickListener<ReviewFileItem> { _, item, _ -> CybezoRedirector.openReviewFileBrowser(this, reviewId, item) })
        // The refresh lambda reads reviewFilePresenter only when it fires, so assigning the
        // presenter after the listener is registered still works.
        reviewFilePresenter = ReviewFilePresenter(this,this)
        // The page stays in its loading state until showFiles answers.
        pageContent.setIsLoading(true)
        reviewFilePresenter.getReviewFileHistoryList(reviewId, reviewItemId)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("reviewId", reviewId)
        outState.putLong("reviewItemId", reviewItemId)
    }

    override fun finish() {
        super.finish()
        // Applies the bottom-out transition as this screen closes.
        CybezoAnimationUtils.transitionBottomOut(this)
    }

    override fun showFiles(fileItems: List<ReviewFileItem>, showAll: Boolean) {
        refreshLayout.setRefreshing(false)
        pageContent.setIsLoading(false)
        this.fileItems.clear()
        // Collapsed state shows only the first PREVIEW_COUNT versions
        if (!showAll) {
            historyDelegate.hintHidden = false
            this.fileItems.addAll(fileItems.subList(0, PREVIEW_COUNT))
        } else {
            historyDelegate.hintHidden = true
            this.fileItems.addAll(fileItems)
        }
        adapter.setItems(this.fileItems)
    }

    override fun initActionContent(): Boolean {
        val params = ActionLayoutManager.Params.builder().title(getString(R.string.history_version_committed)).leftText(getString(R.string.close)).leftClickListener(View.OnClickListener { finish() }).build()
        actionLayoutManager!!.setParams(params)
        return true
    }


    companion object {
        private val PREVIEW_COUNT = 10
        /**
         * Builds the launch intent. taskId is stored under the "reviewItemId" key that onCreate
         * reads back, and onCreate falls back to -1 for either id if it is missing.
         */
        fun createIntent(context: Activity, reviewId: Long, taskId: Long): Intent {
            val intent = Intent(context, ReviewFileHistoryActivity::class.java)
            intent.putExtra("reviewId", reviewId)
            intent.putExtra("reviewItemId", taskId)
            return intent
        }
    }

    override fun getPageName(): String {
        return ReviewFileHistoryActivity::class.java.simpleName
    }
}
