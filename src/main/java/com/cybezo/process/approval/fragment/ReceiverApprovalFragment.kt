/*
 * Shows an approval process to a receiver and lets them pass, reject or comment on it from a
 * bottom bar. The host activity supplies the shared ApprovalModelRepository, and the list sections
 * and presenter read the process from it. createContentView builds the views, the presenters and a
 * MixedManager list of sections, then starts the first refresh. Loads go through
 * ApprovalInfoPresenter with the review id and come back through showProcess, which refreshes the
 * list and bottom bar, or through handleException, which stops the spinners. Returning screens
 * feed onActivityResult: request code 8 reloads the process, and 43 appends a returned comment.
 */
package com.cybezo.process.approval.fragment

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
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.process.approval.ApprovalInfoActivity
import com.cybezo.process.approval.common.ApprovalUtils
import com.cybezo.process.approval.common.BehaviorType
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.presenter.ApprovalInfoPresenter
import com.cybezo.process.approval.presenter.ApprovalRedirectorPresenter
import com.cybezo.process.approval.view.ApprovalCommentView
import com.cybezo.process.approval.view.ApprovalInfoHeaderView
import com.cybezo.process.approval.view.ApprovalProcessView
import com.cybezo.process.approval.view.CopyMoveApprovalView
import com.cybezo.process.approval.view.DividerView
import com.cybezo.process.approval.view.DownloadApprovalView
import com.cybezo.process.approval.view.IApprovalInfoView
import com.cybezo.process.approval.view.ShareApprovalView
import com.cybezo.widget.mixedlist.MixedManager
import com.cybezo.widget.mixedlist.MixedRecyclerView
import com.cybezo.widget.mixedlist.MixedRefreshStateListener
import com.cybezo.widget.view.CustomRefreshLayout

class ReceiverApprovalFragment : BaseFragment(), IApprovalInfoView {

    private lateinit var mixedRecyclerView: MixedRecyclerView
    private lateinit var mixedManager: MixedManager
    private lateinit var refreshLayout: CustomRefreshLayout
    private lateinit var loading: View
    private lateinit var tvPass: TextView
    private lateinit var tvReject: TextView
    private lateinit var tvComment: TextView
    private lateinit var tvCommentBig: TextView
    /**
     * Row holding the pass, reject and comment buttons; updateBottomBar swaps it with
     * tvCommentBig.
     */
    private lateinit var llRoot: View
    private lateinit var flBottom: View

    private lateinit var infoPresenter: ApprovalInfoPresenter
    private lateinit var redirectorPresenter: ApprovalRedirectorPresenter
    private lateinit var modelRepository: ApprovalModelRepository

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Must run before createContentView, which reads modelRepository. The cast fails if the
        // fragment is hosted by any other activity or the context is null.
        modelRepository = (context as ApprovalInfoActivity).modelRepository
    }


    override fun createContentView(inflater: LayoutInflater?, bundle: Bundle?): View {
        // Inflated with a null parent, so the layout params on the layout's root element are not
        // applied.
        val view = inflater!!.inflate(R.layout.layout_receiver_approval_info, null)
        mixedRecyclerView = view.findViewById(R.id.recycler_view)
        refreshLayout = view.findViewById(R.id.refresh_layout)
        loading = view.findViewById(R.id.loading)
        tvPass = view.findViewById(R.id.tv_pass)
        tvReject = view.findViewById(R.id.tv_reject)
        tvComment = view.findViewById(R.id.tv_comment)
        tvCommentBig = view.findViewById(R.id.tv_comment_big)
        llRoot = view.findViewById(R.id.ll_root)
        flBottom = view.findViewById(R.id.fl_bottom)

        ViewCompat.setElevation(view.findViewById(R.id.fl_bottom), resources.getDimension(R.dimen.bottom_btn_elevation))

        // Each listener reads the process id when clicked, not when the view is built, so a
        // reloaded process is picked up. tvComment and tvCommentBig open the same input.
        tvPass.setOnClickListener { redirectorPresenter.startAtInputForResult8(this, modelRepository.getProcessId()) }
        tvReject.setOnClickListener { redirectorPresenter.startAtInputForResult8Alt(this, modelRepository.getProcessId()) }
        tvComment.setOnClickListener { redirectorPresenter.startAtInputDefault(this, modelRepository.getProcessId()) }
        tvCommentBig.setOnClickListener { redirectorPresenter.startAtInputDefault(this, modelRepository.getProcessId()) }
        mixedRecyclerView.addItemDecoration(ListDividerItemDecoration(context!!))
        // A pull-to-refresh swaps in a refreshed model. The spinner stops when the list reports
        // onRefresh, or in handleException when the load fails.
        refreshLayout.setOnRefreshListener { infoPresenter.loadApprovalProcess(modelRepository.getReviewId()) }
        // Load-more stays off until the list turns it on through onLoadEnableChanged.
        refreshLayout.setLoadEnable(false)
        mixedRecyclerView.setMixedRefreshStateListener(object : MixedRefreshStateListener {
            override fun onRefreshComplete(refresh: Boolean) {
                // Hides the first-load overlay shown in createContentView and stops a
                // pull-to-refresh spinner.
                hideLoadingView()
                refreshLayout.setRefreshing(false)
            }

            override fun onLoadMoreComplete(loadMore: Boolean) {
                refreshLayout.finishLoadMore()
            }

            override fun onLoadEnableChanged(enabled: Boolean) {
                refreshLayout.setLoadEnable(enabled)
            }
        })

        // Must be built and given the model before initItems, which reads
        // infoPresenter.approvalProcess and throws if it is null.
        infoPresenter = ApprovalInfoPresenter(this, this)
        infoPresenter.model = modelRepository.infoModel
        redirectorPresenter = ApprovalRedirectorPresenter()

        initItems()

        // The manager is filled before setup. The refresh below then loads the sections while the
        // loading overlay is visible.
        mixedRecyclerView.setup(mixedManager)

        updateBottomBar()
        showLoadingView()

        mixedRecyclerView.refresh()

        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 43) {
                // A missing "comment" extra is skipped. The cast below expects the item tagged
                // ApprovalCommentView.TAG, which initItems adds, to be an ApprovalCommentView.
                val comment = data?.getSerializableExtra("comment") as Comment?

                val mlii = mixedManager.getItem(ApprovalCommentView.TAG)
                if (comment != null) {
                    (mlii as ApprovalCommentView).addComment(comment)
                }

            } else if (requestCode == 8) {
                // Shows a blocking loader keyed by pageTitle. showProcess or handleException
                // dismisses it when the reload ends.
                ApprovalUtils.showLoading(baseActivity!!, pageTitle)
                infoPresenter.loadApprovalProcess(modelRepository.getReviewId())
            }
        }
    }

    override fun handleException(error: Throwable): Boolean {
        ApprovalUtils.dismissLoading(baseActivity!!, pageTitle)
        refreshLayout.setRefreshing(false)
        // The loader and the refresh spinner are cleared first, then the base class decides
        // whether the error was handled.
        return super.handleException(error)
    }

    override fun showProcess(process: ApprovalProcess) {
        // The list re-reads the repository model, and the bottom bar is re-evaluated for the new
        // state.
        mixedRecyclerView.refresh()
        updateBottomBar()
        ApprovalUtils.dismissLoading(baseActivity!!, pageTitle)
    }

    /**
     * The process is kept by the repository's info model, which the list sections read.
     */
    override fun updateProcess(process: ApprovalProcess) {
    }

    /**
     * Every tag must be unique because items are looked up by tag, as onActivityResult does with
     * ApprovalCommentView.TAG. That is why the four dividers get the suffixes _1 to _4.
     */
    private fun initItems() {
        mixedManager = MixedManager()

        val process = infoPresenter.approvalProcess

        mixedManager.addItem(ApprovalInfoHeaderView(context!!, modelRepository), ApprovalInfoHeaderView.TAG)
        mixedManager.addItem(DividerView(context!!,
                DividerElement(SystemHelper.dpToPx(context, 10f), false)), DividerView.TAG + "_1")

        // Picks the one middle section. For example, Copy adds CopyMoveApprovalView with true and
        // Move adds it with false. Any other type adds nothing, so dividers _1 and _2 end up next
        // to each other.
        val type = ApprovalUtils.toBehaviorType(process!!.review.behavior_type)
        when (type) {
            BehaviorType.Move -> mixedManager.addItem(CopyMoveApprovalView(context!!, modelRepository, false),
                    CopyMoveApprovalView.TAG)
            BehaviorType.Copy -> mixedManager.addItem(CopyMoveApprovalView(context!!, modelRepository, true),
                    CopyMoveApprovalView.TAG)
            BehaviorType.Share -> mixedManager.addItem(ShareApprovalView(context!!, modelRepository), ShareApprovalView.TAG)
            BehaviorType.Download -> mixedManager.addItem(DownloadApprovalView(context!!, modelRepository),
                    DownloadApprovalView.TAG)
            else -> Unit
        }

        mixedManager.addItem(DividerView(context!!, DividerElement(SystemHelper.dpToPx(context, 10f),
                false)), DividerView.TAG + "_2")
        // Both views are created before either is added to the list
        val processView = ApprovalProcessView(context!!, modelRepository)
        // Unlike the other sections, it is given the fragment itself rather than a context.
        val commentView = ApprovalCommentView(this, modelRepository)
        mixedManager.addItem(processView, ApprovalProcessView.TAG)
        mixedManager.addItem(DividerView(context!!, DividerElement(SystemHelper.dpToPx(context, 10f), false)),
                DividerView.TAG + "_3")
        mixedManager.addItem(commentView, ApprovalCommentView.TAG)
        // The closing divider is taller, 14dp against 10dp for the others.
        mixedManager.addItem(DividerView(context!!, DividerElement(SystemHelper.dpToPx(context, 14f), false)),
                DividerView.TAG + "_4")
    }

    private fun updateBottomBar() {
        // The repository's process decides whether the whole bottom frame is hidden. Nothing here
        // makes it visible again once hidden.
        if (modelRepository.infoModel.getProcess().is_valid == false) {
            flBottom.visibility = View.GONE
        }

        val process = infoPresenter.approvalProcess
        if (process != null) {
            // Example: the user is a pending reviewer and the process is not closed and is valid,
            // so the pass/reject/comment row shows. Any other combination shows only the large
            // comment button. Comparing with true and false means a null flag passes neither test.
            if (ApprovalUtils.isUserPendingReview(process) && process.is_closed == false && process.is_valid == true) {
                llRoot.visibility = View.VISIBLE
                tvCommentBig.visibility = View.GONE
            } else {
                llRoot.visibility = View.GONE
                tvCommentBig.visibility = View.VISIBLE
            }
        }
    }

    private fun showLoadingView() {
        loading.visibility = View.VISIBLE
    }

    private fun hideLoadingView() {
        loading.visibility = View.GONE
    }

    override fun onActionBarReady(manager: ActionLayoutManager?) {
        val builder = ActionLayoutManager.Params.builder()
        builder.title(getString(R.string.behavior_review_details)).showBack(true)
        // Sets the title and a back button through the inherited actionLayoutManager.
        actionLayoutManager?.setParams(builder.build())
    }

    override fun isPageAlive(): Boolean {
        // Always reports the page as alive.
        return true
    }

    override fun getPageTitle(): String {
        // The class's simple name also serves as the key that ApprovalUtils.showLoading and
        // dismissLoading use for this page.
        return ReceiverApprovalFragment::class.java.simpleName
    }
}
