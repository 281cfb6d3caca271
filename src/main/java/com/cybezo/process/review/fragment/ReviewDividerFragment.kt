/*
 * Shows at most one divider row in a mixed list, depending on whether the review is valid. Its
 * flags come from the arguments built by the companion factories. On attach it registers with the
 * review info presenter from the parent fragment, and showReviewProcess later updates the validity
 * flag that getItemCount reads. A lookup cache for child views is emptied when the view is
 * destroyed.
 */
package com.cybezo.process.review.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import com.cybezo.base.framework.BaseMixedListDataFragment
import com.cybezo.base.list.DividerElement
import com.cybezo.base.list.DividerElementDelegate
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.model.process.review.ReviewFeed
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.process.review.presenter.IGetPresenter
import com.cybezo.process.review.presenter.ReviewInfoPresenter
import com.cybezo.process.review.view.IReviewInfoView

class ReviewDividerFragment : BaseMixedListDataFragment(), IReviewInfoView {
    override fun showFeeds(feeds: List<ReviewFeed>, returnCount: Int, totalCount: Int) {
        // Forwards to the default body in IReviewInfoView; feeds themselves add no rows here.
        super<IReviewInfoView>.showFeeds(feeds, returnCount, totalCount)
    }

    private var dividerLineHidden = false
    private var dividerElement: DividerElement? = null
    private var valid: Boolean = true
    private var alwaysShow: Boolean = false//为ture时不管审批是否有效都显示分割线，默认为false
    private lateinit var infoPresenter: ReviewInfoPresenter

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The parent fragment must implement IGetPresenter, otherwise this cast throws; the view
        // is registered under pageTitle.
        infoPresenter = (parentFragment as IGetPresenter).getReviewInfoPresenter()
        infoPresenter.registerView(pageTitle, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments every field keeps its initial value: line not hidden, no preset
        // element, valid, not always shown. createArgs and createArgsWithElement leave out the
        // valid key, so valid stays true.
        arguments?.let {
            dividerLineHidden = it.getBoolean(ARG_IS_DIVIDER_LINE_HIDDEN, false)
            dividerElement = it.getSerializable(ARG_DIVIDER_ELEMENT) as DividerElement?
            valid = it.getBoolean(ARG_IS_VALID,true)
            alwaysShow = it.getBoolean(ARG_IS_ALWAYS_SHOW,false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied here so views from the destroyed hierarchy are not returned after the view is
        // recreated.
        clearViewCache()
    }

    override fun showReviewProcess(reviewProcess: ReviewProcess) {
        super.showReviewProcess(reviewProcess)
        // Only updates the flag; the row count reflects it the next time getItemCount is read.
        valid = reviewProcess.is_valid
    }


    override fun registerDelegates(adapterDelegates: MutableList<ListAdapterDelegate<*>>) {
        adapterDelegates.add(DividerElementDelegate(context))
    }

    override fun getItemCount(): Int {
        // Example: an invalid review with alwaysShow false yields 0 rows, so no divider shows;
        // with alwaysShow true it yields 1 row regardless.
        return if (alwaysShow || valid) 1 else 0
    }

    override fun getItem(position: Int): Any? {
        // position is ignored because there is at most one row. With no preset element and
        // dividerLineHidden true, this returns DividerElement(false).
        return dividerElement ?: DividerElement(!dividerLineHidden)
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap<Int, View?>()
        // A missing id and an id whose earlier lookup found nothing both read as null here, so
        // those ids are searched again on each call.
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

    private var viewCache :HashMap<Int,View?>? = null

    companion object {
        private val ARG_IS_DIVIDER_LINE_HIDDEN = "isDividerLineHide"
        private val ARG_DIVIDER_ELEMENT = "element"
        private val ARG_IS_VALID = "isValid"
        private val ARG_IS_ALWAYS_SHOW = "isAlwaysShow"

        fun createArgs(isDividerLineHide: Boolean): Bundle {
            val arg = Bundle()
            arg.putBoolean(ARG_IS_DIVIDER_LINE_HIDDEN, isDividerLineHide)
            return arg
        }

        fun createArgsWithElement(isDividerLineHide: Boolean,element: DividerElement):Bundle{
            val arg = Bundle()
            arg.putBoolean(ARG_IS_DIVIDER_LINE_HIDDEN, isDividerLineHide)
            arg.putSerializable(ARG_DIVIDER_ELEMENT, element)
            return arg
        }

        fun createArgsFull(isDividerLineHide: Boolean,element: DividerElement,isValid: Boolean,isAlwaysShow:Boolean = false):Bundle{
            val arg = Bundle()
            arg.putBoolean(ARG_IS_DIVIDER_LINE_HIDDEN, isDividerLineHide)
            arg.putSerializable(ARG_DIVIDER_ELEMENT, element)
            arg.putBoolean(ARG_IS_VALID,isValid)
            arg.putBoolean(ARG_IS_ALWAYS_SHOW,isAlwaysShow)
            return arg
        }
    }
}
