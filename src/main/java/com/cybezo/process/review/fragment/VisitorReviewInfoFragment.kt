/*
 * Shows one review process as a vertically stacked list of child fragments, with a floating
 * comment button and pull-to-refresh and load-more. onAttach obtains or creates the presenters and
 * registers this page under its title, onCreate restores the ReviewProcess, and createContentView
 * wires the refresh layout to the MixedRecyclerView before starting the first refresh. Presenter
 * callbacks replace the held process, and onDetach unregisters under the same key. Leaving the
 * page hands the current process back to the calling activity, and reviewProcess must be non-null
 * by createContentView because the list setup dereferences it with !!.
 */
package com.cybezo.process.review.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.cybezo.R
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.list.DividerElement
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.model.Comment
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.presenter.IGetPresenter
import com.cybezo.process.review.presenter.ReviewInfoPresenter
import com.cybezo.process.review.presenter.ReviewOperatorPresenter
import com.cybezo.process.review.presenter.ReviewRedirectorPresenter
import com.cybezo.process.review.view.IReviewInfoView
import com.cybezo.process.review.view.IReviewOperatorView
import com.cybezo.widget.mixedlist.FragmentMixedManager
import com.cybezo.widget.mixedlist.MixedRecyclerView
import com.cybezo.widget.mixedlist.MixedRefreshStateListener
import com.cybezo.widget.view.CustomRefreshLayout

open class VisitorReviewInfoFragment : BaseFragment(), IGetPresenter, IReviewInfoView, IReviewOperatorView {

    /**
     * Null until onCreate fills it, then replaced by showReviewProcess; later code assumes it is
     * set.
     */
    protected var reviewProcess: ReviewProcess? = null
    private lateinit var mixedRecyclerView: MixedRecyclerView
    private lateinit var mixedManager: FragmentMixedManager
    private lateinit var refreshLayout: CustomRefreshLayout
    private lateinit var loading: View
    private lateinit var tvCommentBig: TextView
    protected lateinit var infoPresenter: ReviewInfoPresenter
    protected lateinit var operatorPresenter: ReviewOperatorPresenter
    protected lateinit var redirectorPresenter: ReviewRedirectorPresenter

    /**
     * The class name serves as the registration key for the presenters and the loading dialog, so
     * every instance of one page class uses the same key.
     */
    override fun getPageTitle(): String = javaClass.simpleName

    override fun getReviewInfoPresenter(): ReviewInfoPresenter = infoPresenter

    override fun getReviewOperatorPresenter(): ReviewOperatorPresenter = operatorPresenter

    /**
     * Always reports true, so presenters never treat this view as gone.
     */
    override fun isPageAlive(): Boolean {
        return true
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Uses the host's presenter when the context implements IGetPresenter, so the activity and
        // its fragments share one info presenter; otherwise this fragment owns a new one.
        infoPresenter = if (context is IGetPresenter) {
            (context as IGetPresenter).getReviewInfoPresenter()
        } else {
            ReviewInfoPresenter(this)
        }
        // Registered under the class-name key; onDetach removes it with the same key, so both
        // calls must keep using getPageTitle.
        infoPresenter.registerView(getPageTitle(), this)
        operatorPresenter = ReviewOperatorPresenter(this)
        operatorPresenter.addView(getPageTitle(), this)
        redirectorPresenter = ReviewRedirectorPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh fragment reads the "review" argument, which must exist given the !!; a recreated
        // one reads the value saved in onSaveInstanceState, which holds the latest process rather
        // than the original argument.
        reviewProcess = if (savedInstanceState == null) {
            arguments!!.getSerializable("review") as ReviewProcess?
        } else {
            savedInstanceState.getSerializable("review") as ReviewProcess?
        }
    }

    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_visitor_review_info, null)
        mixedRecyclerView = view.findViewById<MixedRecyclerView>(R.id.recycler_view)
        refreshLayout = view.findViewById<CustomRefreshLayout>(R.id.refresh_layout)
        loading = view.findViewById(R.id.loading)
        tvCommentBig = view.findViewById<TextView>(R.id.tv_comment_big)
        ViewCompat.setElevation(tvCommentBig, resources.getDimension(R.dimen.bottom_btn_elevation))
        tvCommentBig.setOnClickListener {
            val reviewCommentFeedFragment = mixedRecyclerView.findFragmentByTag("tag_review_comment_feed") as ReviewCommentFeedFragment
            // Opens the comment input for the current process id; a comment written there comes
            // back through onActivityResult.
            redirectorPresenter.openAtInput(this@VisitorReviewInfoFragment, reviewProcess!!.id)
        }
        mixedRecyclerView.addItemDecoration(ListDividerItemDecoration(getContext()))
        refreshLayout.setOnRefreshListener { mixedRecyclerView.refresh() }
        // loadMore runs first, and the loading indicator is shown only if load-more is still
        // enabled afterwards.
        refreshLayout.setOnLoadListener {
            mixedRecyclerView.loadMore()
            if (refreshLayout.isLoadEnabled) {
                refreshLayout.setLoading(true)
            }
        }
        // Refresh completion hides the initial loading overlay and stops the spinner whether or
        // not it succeeded; load-enable changes are forwarded so pulling up is turned off when
        // there is nothing more to load.
        mixedRecyclerView.setMixedRefreshStateListener(object : MixedRefreshStateListener {
            override fun onRefreshComplete(success: Boolean) {
                hideLoadingView()
                refreshLayout.setRefreshing(false)
            }

            override fun onLoadMoreComplete(success: Boolean) {
                refreshLayout.finishLoadMore()
            }

            override fun onLoadEnableChanged(enable: Boolean) {
                refreshLayout.setLoadEnable(enable)
            }
        })
        // Depends on reviewProcess already being set by onCreate.
        updateCommentBigVisibility()
        // The manager must hold its children before setup, and the overlay is shown before refresh
        // so it stays until onRefreshComplete hides it.
        setupMixedManager()
        mixedRecyclerView.setup(mixedManager)
        showLoadingView()
        mixedRecyclerView.refresh()
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the possibly updated process so onCreate takes the saved-state branch after
        // recreation.
        outState.putSerializable("review", reviewProcess)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Uses the same keys as onAttach; any loading dialog shown under this page key is also
        // dismissed.
        infoPresenter.unregisterView(getPageTitle())
        operatorPresenter.removeView(getPageTitle())
        baseActivity?.let { ReviewUtils.dismissLoading(it, getPageTitle()) }
    }

    override fun handleBackPressed(): Boolean {
        // Returns the current process under "process" with RESULT_OK, so the caller sees any
        // changes made here; returning true consumes the back press.
        val intent = Intent()
        intent.putExtra("process", reviewProcess)
        baseActivity?.setResult(Activity.RESULT_OK, intent)
        baseActivity?.finish()
        return true
    }

    override open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results for request code 43 are handled; a missing comment or a missing
        // feed fragment is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 43) {
            val comment = data?.getSerializableExtra("comment") as Comment?
            if (comment != null) {
                // Looked up by the tag given in setupMixedManager, so the two strings must match.
                val reviewCommentFeedFragment = mixedRecyclerView.findFragmentByTag("tag_review_comment_feed") as ReviewCommentFeedFragment?
                reviewCommentFeedFragment?.addComment(comment)
            }

        }
    }

    /**
     * Presenter callback; keeping the new process here makes saving, back navigation and the
     * button visibility reflect it.
     */
    override open fun showReviewProcess(reviewProcess: ReviewProcess) {
        this.reviewProcess = reviewProcess
        updateCommentBigVisibility()
    }

    private fun showLoadingView() {
        loading.visibility = View.VISIBLE
    }

    private fun hideLoadingView() {
        loading.visibility = View.GONE
    }

    /**
     * Children are added in display order: header, divider, file list, divider, process info,
     * divider, comment feed, empty page and a closing divider. Each tag must be unique because
     * tags identify the children. The owner flag is true only when this instance is an
     * OwnerReviewInfoFragment, and every child receives is_valid. Inner dividers are 10dp, and the
     * last one is 14dp.
     */
    private fun setupMixedManager() {
        mixedManager = FragmentMixedManager(supportFragmentManager)
        mixedManager.add(ReviewInfoHeaderFragment::class.java, "tag_header", ReviewInfoHeaderFragment.createArguments(this is OwnerReviewInfoFragment, reviewProcess!!))
        mixedManager.add(ReviewDividerFragment::class.java, "tag_divider_1", ReviewDividerFragment.createArgsFull(false, DividerElement(SystemHelper.dpToPx(context, 10f), true), reviewProcess!!.is_valid))
        mixedManager.add(ReviewFileListFragment::class.java, "tag_file_list", ReviewFileListFragment.createArguments(this is OwnerReviewInfoFragment, reviewProcess!!.review.id, reviewProcess!!.is_valid))
        mixedManager.add(ReviewDividerFragment::class.java, "tag_divider_2", ReviewDividerFragment.createArgsFull(false, DividerElement(SystemHelper.dpToPx(context, 10f), true), reviewProcess!!.is_valid))
        mixedManager.add(ReviewProcessInfoFragment::class.java, "tag_process_info", ReviewProcessInfoFragment.newArguments(reviewProcess!!))
        mixedManager.add(ReviewDividerFragment::class.java, "tag_divider_3", ReviewDividerFragment.createArgsFull(false, DividerElement(SystemHelper.dpToPx(context, 10f), true), reviewProcess!!.is_valid, true))
        mixedManager.add(ReviewCommentFeedFragment::class.java, "tag_review_comment_feed", ReviewCommentFeedFragment.createArguments(reviewProcess!!.review.id, reviewProcess!!.is_valid))
        mixedManager.add(ReviewEmptyPageFragment::class.java, "tag_review_empty_page", ReviewEmptyPageFragment.createArgs(reviewProcess!!.is_valid))
        mixedManager.add(ReviewDividerFragment::class.java, "tag_divider_4", ReviewDividerFragment.createArgsFull(true, DividerElement(SystemHelper.dpToPx(context, 14f), false), reviewProcess!!.is_valid, true))
    }

    /**
     * An invalid process hides the comment button; a valid one shows it.
     */
    private fun updateCommentBigVisibility() {
        if (!reviewProcess!!.is_valid) {
            tvCommentBig.visibility = View.GONE
        } else {
            tvCommentBig.visibility = View.VISIBLE
        }
    }

    /**
     * The toolbar back arrow goes through handleBackPressed, so it returns the same result as the
     * system back key.
     */
    override open fun onActionBarReady(manager: ActionLayoutManager?) {
        val builder = ActionLayoutManager.Params.builder()
        builder.title(getString(R.string.review_detail)).showBack(true)
                .leftClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        handleBackPressed()
                    }
                })
        actionLayoutManager?.setParams(builder.build())
    }
}
