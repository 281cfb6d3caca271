/*
 * Supplies a review process as a single header row to a mixed list, showing its name, status,
 * description, originator, creation time and serial number. The owner flag and process come from
 * the fragment arguments, or from saved state after recreation. On attach it registers with two
 * presenters taken from the parent fragment, using the page title as the key, and removes itself
 * on detach. When a presenter pushes a process, the fragment stores it and asks the attached mixed
 * list to redraw this item, which calls back into the count, create and bind methods.
 */
package com.cybezo.process.review.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cybezo.R
import com.cybezo.base.baseutils.TimeUtils
import com.cybezo.base.framework.BaseFragment
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.model.process.review.ReviewFeed
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.model.user.Contact
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.presenter.IGetPresenter
import com.cybezo.process.review.presenter.ReviewInfoPresenter
import com.cybezo.process.review.presenter.ReviewOperatorPresenter
import com.cybezo.process.review.view.IReviewInfoView
import com.cybezo.process.review.view.IReviewOperatorView
import com.cybezo.widget.mixedlist.MixedListInterface
import com.cybezo.widget.mixedlist.MixedListItemInterface
import com.cybezo.widget.view.ExpandableTextView

class ReviewInfoHeaderFragment : BaseFragment(), IReviewInfoView, IReviewOperatorView, MixedListItemInterface {
    /**
     * Read in bindProcess: when true, the description is collapsed and the originator row is
     * hidden.
     */
    private var owner: Boolean = false
    /**
     * Stays null until onCreate; while it is null the header contributes no rows.
     */
    private var process: ReviewProcess? = null
    private lateinit var infoPresenter: ReviewInfoPresenter
    private lateinit var operatorPresenter: ReviewOperatorPresenter
    /**
     * Set by the mixed list through setMixedList; while null, refresh does nothing.
     */
    private var mixedList: MixedListInterface? = null

    /**
     * These operator-view overrides only delegate to the inherited implementation; the header
     * changes its display only through showReviewProcess and updateProcess.
     */
    override fun setEditable(editable: Boolean) {
        super.setEditable(editable)
    }

    override fun setDeleteVisible(visible: Boolean) {
        super.setDeleteVisible(visible)
    }

    override fun setCancelVisible(visible: Boolean) {
        super.setCancelVisible(visible)
    }

    override fun setTransferEnabled(enabled: Boolean) {
        super.setTransferEnabled(enabled)
    }

    override fun setRemindEnabled(enabled: Boolean) {
        super.setRemindEnabled(enabled)
    }

    override fun showVisitors(update: Boolean, visitors: ArrayList<Contact>) {
        super.showVisitors(update, visitors)
    }

    override fun showFeeds(feeds: List<ReviewFeed>, start: Int, all: Int) {
        super.showFeeds(feeds, start, all)
    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The parent fragment must implement IGetPresenter, otherwise this cast throws, so the
        // fragment cannot be attached at the top level.
        infoPresenter = (parentFragment as IGetPresenter).getReviewInfoPresenter()
        // The key is getPageTitle(), the class simple name; onDetach must use the same key to
        // unregister.
        infoPresenter.registerView(pageTitle, this)
        operatorPresenter = (parentFragment as IGetPresenter).getReviewOperatorPresenter()
        operatorPresenter.addView(pageTitle, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the arguments, so a process replaced by a presenter update
        // survives recreation.
        if (savedInstanceState != null) {
            process = savedInstanceState.getSerializable("process") as ReviewProcess
            owner = savedInstanceState.getBoolean("isOwner")
        } else {
            // Arguments are required, normally built by createArguments; a missing "process" entry
            // makes the cast to the non-null ReviewProcess throw.
            owner = arguments!!.getBoolean("isOwner", false)
            process = arguments!!.getSerializable("process") as ReviewProcess
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isOwner", owner)
        outState.putSerializable("process", process)
    }

    override fun onDetach() {
        super.onDetach()
        infoPresenter.unregisterView(pageTitle)
        operatorPresenter.removeView(pageTitle)
    }


    override fun showReviewProcess(reviewProcess: ReviewProcess) {
        this.process = reviewProcess
        refresh()
    }


    override fun updateProcess(update: Boolean, reviewProcess: ReviewProcess) {
        // With update false the new process is ignored and nothing is redrawn.
        if (update) {
            this.process = reviewProcess
            refresh()
        }
    }


    override fun getItemCount(): Int {
        // At most one row: 1 once a process is known, otherwise 0.
        return if (process == null) 0 else 1
    }

    override fun getItem(position: Int): Any {
        // Only valid when getItemCount returned 1; called while the process is null, the !!
        // throws.
        return process!!
    }

    override fun onCreateViewHolder(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_review_info_header, group, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: MutableList<Any>?) {
        (holder as ViewHolder).bindProcess(process!!)
    }

    override fun getPageTitle(): String {
        // Used as the registration key for both presenters.
        return ReviewInfoHeaderFragment::class.java.simpleName
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun setMixedList(mixedList: MixedListInterface?) {
        this.mixedList = mixedList
    }

    override fun refresh() {
        // The list then requeries getItemCount and rebinds through onBindViewHolder.
        this.mixedList?.notifyDataChanged(this)
    }

    override fun createContentView(inflater: LayoutInflater?, savedInstanceState: Bundle?): View? {
        // No standalone content view; the visible UI is built only by onCreateViewHolder inside
        // the mixed list.
        return null
    }

    companion object {

        fun createArguments(isOwner: Boolean, reviewProcess: ReviewProcess): Bundle {
            val args = Bundle()
            args.putBoolean("isOwner", isOwner)
            args.putSerializable("process", reviewProcess)
            return args
        }
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Lazily creates the cache and looks up ids under the fragment's root view; returns null when
     * that view does not exist yet or has been destroyed.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf<Int, View>()
        }
        var v = viewCache!![id]
        if (v == null) {
            val rootView = view
            if (rootView == null) {
                return null
            } else {
                v = rootView!!.findViewById(id)
                viewCache!!.put(id, v)
            }
        }
        return v
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views from the destroyed hierarchy so that a later view does not reuse
        // stale references.
        clearViewCache()
    }

    internal inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @ViewBind(id = R.id.tv_serial_number)
        private lateinit var tvSerialNum: TextView

        @ViewBind(id = R.id.tv_name)
        private lateinit var tvName: TextView

        @ViewBind(id = R.id.tv_status)
        private lateinit var tvStatus: TextView

        @ViewBind(id = R.id.tv_reviewer)
        private lateinit var tvReviewer: TextView

        @ViewBind(id = R.id.tv_desc)
        private lateinit var tvDesc: ExpandableTextView

        @ViewBind(id = R.id.ll_originator)
        private lateinit var llOriginator: View

        @ViewBind(id = R.id.tv_owner)
        private lateinit var tvOwner: TextView

        @ViewBind(id = R.id.tv_time)
        private lateinit var tvTime: TextView

        init {
            // Fills the @ViewBind fields from the inflated view; it must run before bindProcess
            // touches any of them.
            ViewBinder.bind(this, view)
        }

        fun bindProcess(process: ReviewProcess) {
            tvName.text = process.name
            // context!! throws if a bind happens while the fragment is detached.
            ReviewUtils.showReviewStatus(context!!, tvReviewer, tvStatus, process)
            // Owners see a collapsed description and no originator row; other users see the
            // description expanded and who started the process.
            if (!owner) {
                tvDesc.expand()
            } else {
                tvDesc.collapse()
            }
            if (owner) {
                llOriginator.visibility = View.GONE
            } else {
                llOriginator.visibility = View.VISIBLE
            }
            tvDesc.text = process.description
            tvOwner.text = process.user.name
            // created is in seconds
            tvTime.text = TimeUtils.formatTime(process.created * 1000)
            // Every field is rewritten on each bind, so a refreshed process fully replaces the
            // previous values in the recycled holder.
            tvSerialNum.text = process.serial_number
        }
    }
}
