/*
 * Shows a single empty-state row with the invalid-review message when the review is not valid, and
 * no rows otherwise. The invalid flag starts from saved state or from the arguments made by
 * createArgs. It is changed by the presenter through showReviewProcess and written back on save.
 * The fragment registers with the parent's presenter on attach and unregisters on detach under the
 * same page title.
 */
package com.cybezo.process.review.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import com.cybezo.R
import com.cybezo.base.framework.BaseMixedListDataFragment
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.file.folderlist.adapters.element.VerticalEmptyDelegate
import com.cybezo.model.process.review.ReviewFeed
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.process.review.presenter.IGetPresenter
import com.cybezo.process.review.presenter.ReviewInfoPresenter
import com.cybezo.process.review.view.IReviewInfoView

class ReviewEmptyPageFragment : BaseMixedListDataFragment(), IReviewInfoView {

    private var invalid: Boolean = false
    private lateinit var emptyElement: VerticalEmptyDelegate.Element
    private lateinit var infoPresenter: ReviewInfoPresenter

    override fun showFeeds(feeds: List<ReviewFeed>, returnCount: Int, totalCount: Int) {
        super<IReviewInfoView>.showFeeds(feeds, returnCount, totalCount)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        infoPresenter = (parentFragment as IGetPresenter).getReviewInfoPresenter()
        infoPresenter.registerView(pageTitle, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over arguments. onSaveInstanceState always writes the key, so
        // its false default is not reached on a normal restore. With no saved state, arguments
        // must be set, and a missing key counts as valid.
        if (savedInstanceState != null) {
            invalid = !savedInstanceState.getBoolean(ARG_VALID)
        } else {
            invalid = !arguments!!.getBoolean(ARG_VALID, true)
        }

        emptyElement = VerticalEmptyDelegate.Element("empty")
        emptyElement.setContent(getString(R.string.review_is_invalid))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored as validity, the negation of invalid, so the negation in onCreate restores the
        // same value.
        outState.putBoolean(ARG_VALID, !invalid)
    }

    override fun onDetach() {
        super.onDetach()
        // Uses the same pageTitle key as onAttach, which getPageTitle fixes to the class simple
        // name.
        infoPresenter.unregisterView(pageTitle)
    }

    override fun showReviewProcess(reviewProcess: ReviewProcess) {
        invalid = !reviewProcess.is_valid
    }

    override fun getItemCount(): Int {
        return if (invalid) 1 else 0
    }

    override fun getItem(position: Int): Any? {
        if (invalid) {
            return emptyElement
        }
        // Not reached in practice, since getItemCount reports 0 rows when the review is valid.
        return null
    }


    override fun registerDelegates(adapterDelegates: MutableList<ListAdapterDelegate<*>>) {
        // context!! assumes the fragment is attached when delegates are registered.
        adapterDelegates.add(VerticalEmptyDelegate(context!!))
    }

    override fun getPageTitle(): String {
        return ReviewEmptyPageFragment::class.java.simpleName
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap<Int, View?>()
        var ret = viewCache!![id]
        if (ret == null) {
            if (view == null) return null
            ret = view!!.findViewById(id)
            viewCache!!.put(id, ret)
        }
        return ret
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    private var viewCache: HashMap<Int, View?>? = null

    companion object {
        private val ARG_VALID = "isValid"

        fun createArgs(isValid: Boolean): Bundle {
            val bundle = Bundle()
            bundle.putBoolean(ARG_VALID, isValid)
            return bundle
        }
    }
}
