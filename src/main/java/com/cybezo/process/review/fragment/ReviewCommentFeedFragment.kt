/*
 * Shows a review's comments and its activity feed in one list, switched by a tab row at the top.
 * Two presenters taken from the parent fragment push data in through the view callbacks: comments
 * arrive as one whole list, while feeds arrive a page at a time and are appended after page 1. An
 * inner Adapter keeps both sources and rebuilds a flat item list for whichever tab is active, with
 * the tab row first and an empty placeholder when that source has nothing. The fragment registers
 * with the presenters under its class name in onCreate and removes itself in onDetach, so the
 * parent must supply the presenters by onAttach.
 */
package com.cybezo.process.review.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cybezo.CybezoRedirector
import com.cybezo.R
import com.cybezo.base.baseutils.ThirdPartyRedirect
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.base.framework.BaseMixedListDataFragment
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.file.comments.delegate.CommentItemDelegate
import com.cybezo.file.folderlist.adapters.element.VerticalEmptyDelegate
import com.cybezo.model.Comment
import com.cybezo.model.process.review.ReviewFeed
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.model.user.Contact
import com.cybezo.model.user.User
import com.cybezo.process.collection.delegate.TabLayoutDelegate
import com.cybezo.process.review.delegate.ReviewFeedAgreeDelegate
import com.cybezo.process.review.delegate.ReviewFeedBackDelegate
import com.cybezo.process.review.delegate.ReviewFeedCommitDelegate
import com.cybezo.process.review.delegate.ReviewFeedEditDelegate
import com.cybezo.process.review.presenter.IGetPresenter
import com.cybezo.process.review.presenter.ReviewInfoPresenter
import com.cybezo.process.review.presenter.ReviewOperatorPresenter
import com.cybezo.process.review.presenter.ReviewRedirectorPresenter
import com.cybezo.process.review.view.IReviewCommentView
import com.cybezo.process.review.view.IReviewInfoView
import com.cybezo.process.review.view.IReviewOperatorView
import android.view.View
import java.io.Serializable

class ReviewCommentFeedFragment : BaseMixedListDataFragment(), IReviewCommentView, IReviewInfoView, IReviewOperatorView {
    /**
     * The title is also the key under which this fragment registers and unregisters with both
     * presenters, so it has to stay the same from onCreate to onDetach.
     */
    override fun getPageTitle(): String = ReviewCommentFeedFragment::class.java.simpleName

    // An invalid review shows no list at all
    override fun getItemCount(): Int = if (valid) adapter.getSize() else 0

    /**
     * Positions index the adapter's flat item list, where position 0 is the tab row once a view
     * has been built.
     */
    override fun getItem(position: Int): Any = adapter.getItem(position)

    // Inherited from both the mixed-list base and IReviewOperatorView; the list's one is meant.
    override fun setLoadingState(isLoading: Boolean) {
        super<BaseMixedListDataFragment>.setLoadingState(isLoading)
    }

    companion object {
        private const val SAVE_KEY_REVIEW_ID = "review_id"
        private const val SAVE_KEY_VALID = "isValid"
        /**
         * The same keys are used for saved state, so a fresh start and a restore read the same two
         * fields.
         */
        fun createArguments(reviewId: Long, valid: Boolean): Bundle {
            return Bundle().apply {
                putLong(SAVE_KEY_REVIEW_ID, reviewId);
                putBoolean(SAVE_KEY_VALID, valid)
            }
        }
    }

    /**
     * -1 means no review yet; onCreate fills it in, and showReviewProcess and refreshing
     * updateProcess calls later overwrite it.
     */
    private var reviewId: Long = -1
    private var valid: Boolean = true
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The casts throw when there is no parent or the parent does not implement IGetPresenter;
        // the presenters must be set here because onCreate uses them right after.
        infoPresenter = (parentFragment as IGetPresenter).getReviewInfoPresenter()
        operatorPresenter = (parentFragment as IGetPresenter).getReviewOperatorPresenter()
        redirectorPresenter = ReviewRedirectorPresenter()
    }

    private lateinit var adapter: Adapter
    private lateinit var infoPresenter: ReviewInfoPresenter
    private lateinit var redirectorPresenter: ReviewRedirectorPresenter
    private lateinit var operatorPresenter: ReviewOperatorPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes precedence over arguments, so an id or validity changed by
        // showReviewProcess survives recreation; missing argument keys fall back to -1 and true.
        if (savedInstanceState != null) {
            reviewId = savedInstanceState.getLong(SAVE_KEY_REVIEW_ID)
            valid = savedInstanceState.getBoolean(SAVE_KEY_VALID)
        } else {
            reviewId = arguments!!.getLong(SAVE_KEY_REVIEW_ID, -1)
            valid = arguments!!.getBoolean(SAVE_KEY_VALID, true)
        }
        // Every view callback goes through adapter, so it is built before the fragment registers
        // with the presenters.
        adapter = Adapter()
        infoPresenter.registerView(getPageTitle(), this)
        infoPresenter.registerCommentView(getPageTitle(), this)
        operatorPresenter.addView(getPageTitle(), this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(SAVE_KEY_REVIEW_ID, reviewId)
        outState.putBoolean(SAVE_KEY_VALID, valid)
    }

    override fun onDetach() {
        super.onDetach()
        infoPresenter.unregisterView(getPageTitle())
        operatorPresenter.removeView(getPageTitle())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped before the request code is even looked at.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // A newly written comment comes back from the edit screen
            43 -> {
                // The cast is to a nullable Comment, so a missing intent or extra adds nothing,
                // while an extra of another type throws.
                val comment = data?.getSerializableExtra("comment") as Comment?
                if (comment != null) addComment(comment)
            }
            else -> {
            }
        }
    }

    override fun registerDelegates(adapterDelegates: MutableList<ListAdapterDelegate<*>>) {
        // Comments in this list are read-only, because isCommentOperable returns false for every
        // one.
        val commentDelegate = object : CommentItemDelegate(context) {
            override fun isCommentOperable(comment: Comment?): Boolean {
                return false
            }
        }.apply {
            setOnCommentClickListener(CommentItemClickListener(this@ReviewCommentFeedFragment))
            setOnCommentLongClickListener(object : ItemClickListener<Comment> {
                override fun onItemClick(view: View, data: Comment, position: Int) {
                    // A long press copies only text comments; a voice comment gets no copy and no
                    // toast.
                    if (!data.is_voice) {
                        ThirdPartyRedirect.copyToClipboard(activity, data.content)
                        MessageToast.showText(activity, getString(R.string.review_been_copied))
                    }
                }
            })
            setOnContactClickListener(object : ItemClickListener<Contact> {
                override fun onItemClick(view: View, data: Contact, position: Int) {
                    // The contact is cast to User, so a Contact that is not a User throws here.
                    CybezoRedirector.openContactDetailForUser(activity as Activity, data as User)
                }
            })
        }
        val tabDelegate = TabLayoutDelegate(context).apply {
            // the comment and feed tabs take taps
            setTabVisible(true)
            setOnTabClickListener(object : TabLayoutDelegate.OnTabClickListener {
                override fun onTabClick(view: View, data: TabLayoutDelegate.Element.Tab, tabPosition: Int) {
                    // Tab 0 is comments and every other tab is feeds. The load-more indicator
                    // appears only on the feeds tab with pages left, so for example page 2 of 5
                    // shows it, and the comments tab never does.
                    if (tabPosition == 0) adapter.showComments() else adapter.showFeeds()
                    showLoading(currentPage < pageCount && adapter.isShowingFeeds)
                    notifyDataChanged()
                }
            })
        }
        // Every kind of element that can land in the item list needs a delegate here: the tab row,
        // comments, the empty placeholder, and the four feed delegates.
        adapterDelegates.apply {
            add(tabDelegate)
            add(commentDelegate)
            add(VerticalEmptyDelegate(context))
            add(ReviewFeedCommitDelegate(context!!))
            add(ReviewFeedAgreeDelegate(context!!))
            add(ReviewFeedBackDelegate(context!!))
            add(ReviewFeedEditDelegate(context!!))
        }
    }

    /**
     * Fetches the whole comment list and always feed page 1, so this acts as a full reload; later
     * feed pages are requested by onRefreshComplete.
     */
    override fun loadMore() {
        infoPresenter.getReviewCommentList(reviewId)
        infoPresenter.getReviewFeedList(reviewId, 1)
    }

    override fun onRefreshComplete() {
        // With page 2 of 3 on the feeds tab, currentPage is bumped to 3 before the request. The
        // page number in the response then sets it again in showFeeds.
        if (currentPage < pageCount && adapter.isShowingFeeds) {
            showLoading(true)
            infoPresenter.getReviewFeedList(reviewId, ++currentPage)
        } else showLoading(false)
    }

    /**
     * Takes the id and validity from the process, so getItemCount and later reloads use them, and
     * then reloads.
     */
    override fun showReviewProcess(process: ReviewProcess) {
        reviewId = process.review.id
        valid = process.is_valid
        loadMore()
    }

    /**
     * Only a refresh triggers a reload here, and unlike showReviewProcess it leaves validity
     * unchanged.
     */
    override fun updateProcess(isRefresh: Boolean, process: ReviewProcess) {
        if (isRefresh) {
            reviewId = process.review.id
            loadMore()
        }
    }

    override fun showComments(comments: List<Comment>) {
        // Comments are replaced wholesale, then the items are rebuilt for the current tab.
        // Comments that arrive while the feeds tab is shown are stored but not displayed until the
        // user switches tabs.
        adapter.replaceComments(comments)
        adapter.refreshItems()
        loadData(true)
    }

    private var currentPage: Int = 0
    private var pageCount: Int = 0
    /**
     * Page 1 replaces the stored feeds and any higher page appends, so page 1 with 20 entries
     * followed by page 2 with 20 leaves 40.
     */
    override fun showFeeds(feeds: List<ReviewFeed>, page: Int, pageCount: Int) {
        currentPage = page
        this.pageCount = pageCount
        setLoadingState(true)
        if (currentPage > 1) {
            adapter.appendFeeds(feeds)
        } else {
            adapter.replaceFeeds(feeds)
        }
        if (currentPage < pageCount && adapter.isShowingFeeds) showLoading(true) else showLoading(false)
        adapter.refreshItems()
    }

    /**
     * New comments, such as the one returned from the edit screen, go to the end of the stored
     * list without reordering.
     */
    fun addComment(comment: Comment) {
        adapter.addComment(comment)
        adapter.refreshItems()
    }

    /**
     * Keeps comments and feeds apart and renders one of them into items. items changes only in
     * showComments and showFeeds, so every data change must be followed by refreshItems or a tab
     * switch.
     */
    private inner class Adapter {
        /**
         * Built once and reused as the first item of both views; getString and context need the
         * fragment attached, which holds since the adapter is made in onCreate.
         */
        private val tabElement = TabLayoutDelegate.Element().apply {
            add(getString(R.string.comment)).add(getString(R.string.feeds))
                .paddingLeft(SystemHelper.dpToPx(this@ReviewCommentFeedFragment.context, 30F))
                .paddingRight(SystemHelper.dpToPx(this@ReviewCommentFeedFragment.context, 30F))
        }
        /**
         * This one placeholder, with the empty-comment text, is used for both the comments tab and
         * the feeds tab.
         */
        private val emptyElement = VerticalEmptyDelegate.Element().apply {
            setContent(getString(R.string.empty_comment))
        }
        private val comments = ArrayList<Comment>()

        fun replaceComments(newComments: List<Comment>) {
            comments.clear()
            comments.addAll(newComments)
        }

        fun appendFeeds(newFeeds: List<ReviewFeed>) {
            feeds.addAll(newFeeds)
        }

        private val feeds = ArrayList<ReviewFeed>()

        fun replaceFeeds(newFeeds: List<ReviewFeed>) {
            feeds.clear()
            feeds.addAll(newFeeds)
        }
        /**
         * Typed as Serializable because it mixes the tab and empty elements with Comment and
         * ReviewFeed models.
         */
        private val items = ArrayList<Serializable>()

        fun addComment(comment: Comment) {
            comments.add(comment)
        }

        fun refreshItems() {
            if (isShowingFeeds) showFeeds() else showComments()
            notifyDataChanged()
        }

        /**
         * Starts false, so the comments tab is what is built first; only showComments and
         * showFeeds change it.
         */
        var isShowingFeeds: Boolean = false
            private set

        fun showComments() {
            items.clear()
            items.add(tabElement)
            if (comments.size == 0) items.add(emptyElement) else items.addAll(comments)
            isShowingFeeds = false
        }

        fun showFeeds() {
            items.clear()
            items.add(tabElement)
            if (feeds.size == 0) items.add(emptyElement) else items.addAll(feeds)
            isShowingFeeds = true
        }

        /**
         * Counts the tab row too, so it is 0 only before the first build.
         */
        fun getSize(): Int = items.size

        fun getItem(position: Int): Any = items[position]
    }
}

private class CommentItemClickListener(val fragment: ReviewCommentFeedFragment) : ItemClickListener<Comment> {
    override fun onItemClick(view: View, data: Comment, position: Int) {
    }
}
