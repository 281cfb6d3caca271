/*
 * Shows a review process as a single row inside a mixed list, listing the previous and current
 * review nodes. In onAttach the fragment takes the info presenter from its parent and registers
 * itself under its page title; it unregisters with the same key in onDetach. The process comes
 * from saved state or the arguments built by newArguments, and is replaced whenever the presenter
 * calls showReviewProcess. That call asks the mixed list to rebind the row. Tapping the row opens
 * the full process through the redirector presenter.
 */
package com.cybezo.process.review.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cybezo.R
import com.cybezo.base.framework.BaseFragment
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.model.process.review.ReviewNodeInfo
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.process.review.common.ReviewAction
import com.cybezo.process.review.common.ReviewNodeType
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.presenter.IGetPresenter
import com.cybezo.process.review.presenter.ReviewInfoPresenter
import com.cybezo.process.review.presenter.ReviewRedirectorPresenter
import com.cybezo.process.review.view.IReviewInfoView
import com.cybezo.widget.mixedlist.MixedListInterface
import com.cybezo.widget.mixedlist.MixedListItemInterface

class ReviewProcessInfoFragment : BaseFragment(), IReviewInfoView, MixedListItemInterface {
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The parent fragment must implement IGetPresenter, otherwise this cast fails during
        // attach.
        infoPresenter = (parentFragment as IGetPresenter).getReviewInfoPresenter()
        // The key is getPageTitle(), the class simple name, which onDetach passes again to
        // unregister.
        infoPresenter.registerView(pageTitle, this)
        redirectorPresenter = ReviewRedirectorPresenter()
    }

    companion object {

        fun newArguments(reviewProcess: ReviewProcess): Bundle {
            val bundle = Bundle()
            bundle.putSerializable("process", reviewProcess)
            return bundle
        }
    }

    private lateinit var redirectorPresenter: ReviewRedirectorPresenter
    private var process: ReviewProcess? = null
    private var mixedList: MixedListInterface? = null
    private lateinit var infoPresenter: ReviewInfoPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // A saved process wins, and the arguments are only a fallback when the saved value is
            // absent.
            process = savedInstanceState.getSerializable("process") as ReviewProcess? ?: arguments?.getSerializable("process") as ReviewProcess?
        } else {
            // The fragment must be created with arguments from newArguments, because arguments is
            // force-unwrapped here.
            process = arguments!!.getSerializable("process") as ReviewProcess?
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key that onCreate reads back after recreation.
        outState.putSerializable("process", process)
    }

    override fun createContentView(inflater: LayoutInflater?, savedInstanceState: Bundle?): View? {
        // No standalone view is created, so the fragment shows up only as rows handed to the mixed
        // list.
        return null
    }

    override fun onDetach() {
        super.onDetach()
        infoPresenter.unregisterView(this.pageTitle)
    }

    override fun getItemCount(): Int {
        // The count is 1 only when a process is present and is_valid is true. A null process, or
        // one with is_valid false, gives 0 rows.
        return if (process == null) 0 else if (process!!.is_valid) 1 else 0
    }

    override fun getItem(i: Int): Any {
        // The index is ignored, since there is at most one row.
        return process!!
    }

    override fun getItemViewType(i: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(this.activity!!).inflate(R.layout.layout_review_process_info, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>?) {
        val viewHolder = holder as ViewHolder
        viewHolder.bind(process = process!!)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @ViewBind(id = R.id.tv_current)
        private lateinit var tvCurr: TextView
        @ViewBind(id = R.id.tv_current_status)
        private lateinit var tvCurrStatus: TextView
        @ViewBind(id = R.id.tv_prev)
        private lateinit var tvPrev: TextView
        @ViewBind(id = R.id.tv_prev_status)
        private lateinit var tvPrevStatus: TextView
        @ViewBind(id = R.id.ll_root)
        private lateinit var llRoot: View

        init {
            // Fills the @ViewBind fields from itemView, so it must run before bind touches them.
            ViewBinder.bind(this, itemView)
        }

        fun bind(process: ReviewProcess) {
            val nodes = process.review.process_definition_history
            val curr = ReviewUtils.getRecentReviewInfo(process)
            // Without return info, the previous node is the one before the current one in the history
            val prevInfo = curr.return_review_info ?: nodes[nodes.indexOf(curr) - 1] as ReviewNodeInfo
            tvPrev.text = prevInfo.definition_sort.toString()
            // The previous node shows reviewer names, a space, then text chosen from that node's
            // type and action.
            tvPrevStatus.text = ReviewUtils.buildReviewerNames(context!!, prevInfo.review_users).append(" ").append(getActionText(ReviewUtils.toReviewNodeType(prevInfo.type), ReviewUtils.toReviewAction(prevInfo.action))).toString()

            tvCurr.text = curr.definition_sort.toString()
            // The current node shows only reviewer names, with no action text.
            tvCurrStatus.text = ReviewUtils.buildReviewerNames(context!!, curr.review_users).toString()

            // The hosting activity and this process are passed so the redirector can open the full
            // review.
            llRoot.setOnClickListener { redirectorPresenter.openReviewProcess(baseActivity as Activity, process) }
        }

        private fun getActionText(type: ReviewNodeType, action: ReviewAction): String {
            if (type == ReviewNodeType.Commit) {
                // For Commit nodes, Untreated means waiting for a recommit, and any other action
                // shows the initial text.
                return if (action == ReviewAction.Untreated) getString(R.string.waitting_for_recommit) else getString(R.string.init)
            } else {
                // Because this when is used as a value, it must cover every ReviewAction. A new
                // constant therefore needs a branch here.
                return when (action) {
                    ReviewAction.Untreated -> getString(R.string.reviewing)
                    ReviewAction.Pass -> getString(R.string.agreed)
                    ReviewAction.Reject -> getString(R.string.reject)
                    ReviewAction.Back -> getString(R.string.back)
                }
            }
        }
    }

    override fun setMixedList(mixedList: MixedListInterface?) {
        this.mixedList = mixedList

    }

    override fun refresh() {
        // Does nothing until setMixedList has supplied a list.
        mixedList?.notifyDataChanged(this)
    }


    override fun showReviewProcess(process: ReviewProcess) {
        // A new process can change getItemCount between 0 and 1 before the list refreshes.
        this.process = process
        refresh()
    }

    override fun getPageTitle(): String {
        return ReviewProcessInfoFragment::class.java.simpleName
    }

    override fun getViewTypeCount(): Int {
        // Matches getItemViewType, which always returns 0.
        return 1
    }

}
