/*
 * Shows a paged list of review processes for the item passed in the intent. Pull-to-refresh asks
 * ReviewListPresenter for page 1, and load-more asks for the next page. The presenter reports
 * results through the IReviewListView callbacks: appendProcesses replaces the list and resets
 * paging, while showProcesses adds rows and advances the page count. Tapping a row opens review
 * details through ReviewRedirectorPresenter, and a returned process replaces the matching row in
 * onActivityResult. currentPage and totalPages are shared between the load listeners and both
 * callbacks.
 */
package com.cybezo.process.review

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.analysis.AnalysisManager
import com.cybezo.base.analysis.EventType
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.base.common.Blankpage
import com.cybezo.base.framework.BaseActionBarActivity
import com.cybezo.base.framework.exception.ExpectedExceptionHandler
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.difflist.adapter.ListDelegationAdapter
import com.cybezo.model.item.BaseItem
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.net.NetworkException
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.delegate.ReviewInfoItemDelegate
import com.cybezo.process.review.presenter.ReviewListPresenter
import com.cybezo.process.review.presenter.ReviewRedirectorPresenter
import com.cybezo.process.review.view.IReviewListView
import com.cybezo.widget.view.CustomRefreshLayout
import com.cybezo.widget.view.PageContainer

import java.io.Serializable

class ReviewManagerActivity : BaseActionBarActivity(), IReviewListView {
    private lateinit var pageContainer: PageContainer
    private lateinit var refreshLayout: CustomRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ListDelegationAdapter<Serializable>
    private lateinit var listPresenter: ReviewListPresenter
    private lateinit var redirectorPresenter: ReviewRedirectorPresenter
    /**
     * Identifies whose reviews are listed, and every list request passes it. The intent must carry
     * a BaseItem under "item", or the cast throws.
     */
    private lateinit var item: BaseItem

    /**
     * Counts the pages already shown, so load-more requests currentPage + 1. For example, after
     * two pages it requests page 3.
     */
    private var currentPage: Int = 0
    /**
     * The page count from the latest callback; paging stops once currentPage reaches it.
     */
    private var totalPages: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalysisManager.trackEvent(this, EventType.Manage_My_Review)
        setContentView(R.layout.activity_share_manager)

        pageContainer = findViewById(R.id.page_content) as PageContainer
        refreshLayout = findViewById(R.id.refresh_layout) as CustomRefreshLayout
        recyclerView = findViewById(R.id.recycler_view) as RecyclerView

        // On first creation the item comes from the intent; after recreation it comes from the
        // bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            item = intent.getSerializableExtra("item") as BaseItem
        } else {
            item = savedInstanceState.getSerializable("item") as BaseItem
        }

        listPresenter = ReviewListPresenter(this, this)
        redirectorPresenter = ReviewRedirectorPresenter()
        // A refresh always restarts from page 1 rather than the current page.
        refreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            listPresenter.getReviewList(1, item)
        })
        refreshLayout.setOnLoadListener(CustomRefreshLayout.OnLoadListener {
            listPresenter.getReviewList(currentPage + 1, item)
        })

        val manager = LinearLayoutManager(this)
        adapter = ListDelegationAdapter()
        val decoration = ListDividerItemDecoration(this)

        recyclerView.setLayoutManager(manager)
        recyclerView.setAdapter(adapter)
        recyclerView.addItemDecoration(decoration)
        val delegate = ReviewInfoItemDelegate(this)
        adapter.addDelegate(delegate)

        delegate.setOnItemClickListener(object : ItemClickListener<ReviewProcess> {
            override fun onItemClick(view: View, process: ReviewProcess, i: Int) {
                redirectorPresenter.openReviewInfoForResult(this@ReviewManagerActivity, process.review.id)
            }
        })

        // The empty page is registered before loading starts, so an empty result from
        // appendProcesses has something to show.
        pageContainer.setEmptyPage(Blankpage.create(this))
        pageContainer.setIsLoading(true)
        listPresenter.getReviewList(1, item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("item", item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only handled for request code 48 with RESULT_OK, and only when the result carries a
        // "process" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 48) {
            val process = data?.getSerializableExtra("process") as ReviewProcess?
            if (process != null) {
                var i = 0
                // The index is tracked by hand alongside the loop. Only the first ReviewProcess
                // with the same id is replaced, and only that row is redrawn. If no row matches,
                // the list is left unchanged.
                for (item in adapter.items) {
                    if (item is ReviewProcess && item.id == process.id) {
                        adapter.items.set(i, process)
                        adapter.notifyItemChanged(i)
                        break
                    }
                    i++
                }
            }
        }
    }

    override fun finish() {
        super.finish()
        CybezoAnimationUtils.transitionBottomOut(this)
    }

    /**
     * For item_is_deleted, the loading indicator is dismissed and the two-argument handler is
     * given finish, so the activity can close. Returning true marks the error as handled; other
     * errors go to the base class.
     */
    override fun handleException(error: Throwable): Boolean {
        val excep = ExpectedExceptionHandler.getExceptionType(error)
        if (NetworkException.NetExcep.item_is_deleted == excep) {
            ReviewUtils.dismissLoading(this, getPageName())
            handleException(error, Runnable { finish() })
            return true
        }
        return super.handleException(error)
    }

    /**
     * Adds rows after the existing ones and increments currentPage. For example, with totalPages 3
     * and currentPage 2, the page count becomes 3 and load-more is disabled.
     */
    override fun showProcesses(i: Int, info: List<ReviewProcess>) {
        pageContainer.setIsLoading(false)
        refreshLayout.setRefreshing(false)
        refreshLayout.setLoading(false)
        pageContainer.setIsEmpty(false)
        totalPages = i
        currentPage++
        adapter.addItems(info)
        if (currentPage >= totalPages) {
            refreshLayout.setLoadEnable(false)
        }
    }

    override fun appendProcesses(i: Int, info: List<ReviewProcess>) {
        pageContainer.setIsLoading(false)
        refreshLayout.setRefreshing(false)
        refreshLayout.setLoading(false)
        totalPages = i
        // The list is being replaced, so paging restarts at page 1 regardless of the previous
        // count.
        currentPage = 1
        // Load-more is re-enabled only when more than one page exists. With totalPages 1, the
        // check at the end turns it off.
        if (currentPage < totalPages) {
            refreshLayout.setLoadEnable(true)
        }
        // Both branches set the items; the branches differ only in whether the empty page is
        // shown.
        if (info.isEmpty()) {
            adapter.setItems(info)
            pageContainer.setIsEmpty(true)
        } else {
            adapter.setItems(info)
            pageContainer.setIsEmpty(false)
        }
        if (currentPage >= totalPages) {
            refreshLayout.setLoadEnable(false)
        }
    }

    override fun initActionContent(): Boolean {
        val builder = ActionLayoutManager.Params.builder().title(getString(R.string.manage_my_review))
                .leftText(getString(R.string.close)).showBack(true)
        // The !! throws if the base class has not provided an action layout manager.
        val manager = actionLayoutManager!!
        manager.setParams(builder.build())
        return true
    }

    override fun getPageName(): String {
        // Also passed to ReviewUtils.dismissLoading when a deleted item is reported.
        return ReviewManagerActivity::class.java.simpleName
    }
}
