/*
 * Shows the files attached to a review as a list with a title row and, when there are more than
 * three files, a shortened preview with an expand/collapse row. The review id, owner flag and
 * validity flag come from the arguments bundle or from saved state and are written back on save.
 * The parent fragment supplies the info presenter; its showReviewProcess callback calls loadMore,
 * the file presenter fetches the list, and showFileList hands it to the inner Adapter. The base
 * list then reads the Adapter's display items through getItemCount and getItem.
 */
package com.cybezo.process.review.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import com.cybezo.CybezoRedirector
import com.cybezo.R
import com.cybezo.base.common.MenuItemBean
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener
import com.cybezo.base.framework.BaseMixedListDataFragment
import com.cybezo.base.list.TitleElement
import com.cybezo.base.list.TitleElementDelegate
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.file.folderlist.adapters.element.ExpandElement
import com.cybezo.file.folderlist.adapters.element.ExpandElementDelegate
import com.cybezo.model.filecache.CybezoFileCache
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.process.review.delegate.ReviewFileItemDelegate
import com.cybezo.process.review.presenter.IGetPresenter
import com.cybezo.process.review.presenter.ReviewFilePresenter
import com.cybezo.process.review.presenter.ReviewInfoPresenter
import com.cybezo.process.review.presenter.ReviewRedirectorPresenter
import com.cybezo.process.review.view.IReviewFileView
import com.cybezo.process.review.view.IReviewInfoView
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl
import java.io.Serializable

/**
 * Review Attachment File List
 */
class ReviewFileListFragment() : BaseMixedListDataFragment(), IReviewFileView, IReviewInfoView {

    /**
     * -1 means no review id is known yet; it is replaced from the arguments, saved state or
     * showReviewProcess.
     */
    private var reviewId: Long = -1
    private var owner = false;
    /**
     * When false, getItemCount reports zero, so the list shows nothing at all, not even the
     * header.
     */
    private var valid = true
    private lateinit var adapter: Adapter
    private lateinit var infoPresenter: ReviewInfoPresenter
    private lateinit var redirectorPresenter: ReviewRedirectorPresenter
    private lateinit var filePresenter: ReviewFilePresenter
    private lateinit var fileItemDelegate: ReviewFileItemDelegate

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The parent fragment must implement IGetPresenter or this cast throws; the view is
        // registered under pageTitle and unregistered with the same key in onDetach.
        infoPresenter = (parentFragment as IGetPresenter).getReviewInfoPresenter()
        infoPresenter.registerView(pageTitle, this)
        redirectorPresenter = ReviewRedirectorPresenter()
        filePresenter = ReviewFilePresenter(this, this)
        // The Adapter is built here because its init reads the context and string resources, which
        // need the fragment to be attached.
        adapter = Adapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over the arguments, so values changed later by
        // showReviewProcess survive recreation.
        if (savedInstanceState != null) {
            reviewId = savedInstanceState.getLong("review_id")
            owner = savedInstanceState.getBoolean("isOwner")
            valid = savedInstanceState.getBoolean("isValid")
        } else {
            owner = arguments!!.getBoolean("isOwner", false)
            valid = arguments!!.getBoolean("isValid", true)
            reviewId = arguments!!.getLong("review_id", -1)
        }
        // fileItemDelegate is lateinit and is only assigned in registerDelegates, so that method
        // must have run before this line.
        fileItemDelegate.reviewId = reviewId
        // Owners get an extra menu entry for viewing the original file; both branches offer the
        // committed-version history.
        if (owner) {
            fileItemDelegate.setMoreListener(object : ItemClickListener<ReviewFileItem> {
                override fun onItemClick(view: View?, item: ReviewFileItem, i: Int) {
                    val sheet = SlidingMenuFactory(context).createMenuDialog(true, false, false, true)
                    sheet.setOnMenuItemClickListener(object : MenuItemClickListener {
                        override fun onMenuItemClick(menuItem: MenuItemBean, v: View?, position: Int) {
                            // Menu items are matched by their displayed text, so these strings
                            // must be the same resources the sliding menu uses for its labels.
                            when (menuItem.text) {
                                getString(R.string.view_origin_file) -> {
                                    filePresenter.gotoPreviewOriginFile(item.convertToOriginFileItem().id)
                                }
                                getString(R.string.history_version_committed) -> {
                                    redirectorPresenter.openFileHistory(baseActivity!!, reviewId, item.review_item_id)
                                }
                            }
                        }
                    })
                    // The host activity must be an OptionDialogManagerImpl or this cast throws.
                    sheet.show(baseActivity as OptionDialogManagerImpl, "ReviewFileMoreDialog")
                }
            })
        } else {
            fileItemDelegate.setMoreListener(object : ItemClickListener<ReviewFileItem> {
                override fun onItemClick(view: View?, item: ReviewFileItem, i: Int) {
                    val sheet = SlidingMenuFactory(context).createMenuDialog(false, false, false, true)
                    sheet.setOnMenuItemClickListener(object : MenuItemClickListener {
                        override fun onMenuItemClick(menuItem: MenuItemBean, v: View?, position: Int) {
                            when (menuItem.text) {
                                getString(R.string.history_version_committed) -> {
                                    redirectorPresenter.openFileHistory(baseActivity!!, reviewId, item.review_item_id)
                                }
                            }
                        }
                    })
                    sheet.show(baseActivity as OptionDialogManagerImpl, "ReviewFileMoreDialog")
                }
            })
        }
        // Puts the title row into displayItems so the header is present before any file list
        // arrives.
        adapter.prepareHeader()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("review_id", reviewId)
        outState.putBoolean("isOwner", owner)
        outState.putBoolean("isValid", valid)
    }

    override fun onDetach() {
        super.onDetach()
        infoPresenter.unregisterView(pageTitle)
    }

    override fun loadMore() {
        filePresenter.getReviewFileList(reviewId)
    }

    fun getFileItems() = adapter.getFileItems()

    /**
     * Updates the id on both the fragment and the delegate, then reloads the file list for that
     * review.
     */
    override fun showReviewProcess(reviewProcess: ReviewProcess) {
        reviewId = reviewProcess.review.id
        fileItemDelegate.reviewId = reviewId
        valid = reviewProcess.is_valid
        loadMore()
    }

    /**
     * Registration order decides which delegate is tried first: title rows, then the expand row,
     * then file rows.
     */
    override fun registerDelegates(adapterDelegates: MutableList<ListAdapterDelegate<out Any>>) {
        fileItemDelegate = ReviewFileItemDelegate(context!!, reviewId)
        fileItemDelegate.setCloseListener(object : ItemClickListener<ReviewFileItem> {
            override fun onItemClick(view: View?, item: ReviewFileItem, i: Int) {
                val file = item.convertToReviewFileItem()
                var others: ArrayList<FileItem>? = null
                // A picture opens together with every picture among all loaded files, not only the
                // ones in the collapsed preview; for any other file the extra list stays null.
                if (CybezoFileCache.isPictureItem(file)) {
                    others = ArrayList<FileItem>()
                    for (reviewFile in adapter.getFileItems()) {
                        val item = reviewFile.convertToReviewFileItem()
                        if (CybezoFileCache.isPictureItem(item)) {
                            others.add(item)
                        }
                    }
                }
                CybezoRedirector.openSimpleBrowserForReview(baseActivity, file, others, reviewId)
            }
        })
        adapterDelegates.add(TitleElementDelegate(context))
        adapterDelegates.add(object : ExpandElementDelegate(context) {
            override fun onItemClick(view: View?, element: ExpandElement?, i: Int) {
                // Toggles between the preview and the full list; both paths rebuild displayItems
                // before the list is told to redraw.
                if (element!!.expand) {
                    adapter.collapse()
                    notifyDataChanged()
                } else {
                    adapter.expand()
                    notifyDataChanged()
                }
            }
        })
        adapterDelegates.add(fileItemDelegate)
    }

    /**
     * Replaces the whole file list instead of appending, then asks the base list to reload.
     */
    override fun showFileList(fileItems: List<ReviewFileItem>) {
        adapter.setFileItems(fileItems)
        loadData(true)
    }

    override fun getPageTitle(): String {
        return ReviewFileListFragment::class.java.simpleName
    }

    override fun getItemCount(): Int {
        if (valid) {
            return adapter.getDisplayCount()
        } else {
            return 0
        }
    }

    override fun getItem(i: Int): Any {
        return adapter.getItem(i)
    }

    /**
     * Maps view ids to views found under the fragment root; a null result is also stored.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view = viewCache!![id]
        if (view == null) {
            // Before onCreateView or after the view is gone there is no root, so null is returned
            // without touching the cache.
            val root = this.view ?: return null
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they are dropped here and looked up
        // again next time.
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Keeps the full file list apart from the rows that are actually shown, and rebuilds the shown
     * rows whenever files or the expand state change.
     */
    inner class Adapter {
        private var fileItems = ArrayList<ReviewFileItem>()
        /**
         * Mixed rows: the TitleElement first, then ReviewFileItems, then possibly the
         * ExpandElement.
         */
        private var displayItems = ArrayList<Serializable>()
        private var titleElement: TitleElement;
        private var expandElement: ExpandElement;

        init {
            titleElement = TitleElement(ContextCompat.getColor(context!!, R.color.color_2), getString(R.string.review_file));
            expandElement = ExpandElement(false, 0);
        }

        /**
         * Also applies the expand row's text colour each time it runs, so rebuilding the rows
         * reapplies it.
         */
        fun prepareHeader() {
            displayItems.add(titleElement)
            expandElement.setTextColor(ContextCompat.getColor(context!!, R.color.color_4));
        }

        fun addFileItems(fileItems: List<ReviewFileItem>) {
            this.fileItems.addAll(fileItems)
            refreshDisplayItems()
        }

        fun addFileItem(fileItem: ReviewFileItem) {
            this.fileItems.add(fileItem)
            refreshDisplayItems()
        }

        fun getItem(i: Int): Any {
            return displayItems[i]
        }

        fun setFileItems(fileItems: List<ReviewFileItem>) {
            this.fileItems.clear()
            this.fileItems.addAll(fileItems)
            refreshDisplayItems()
        }

        /**
         * Changes only the visible rows and leaves fileItems as it is; the expand row is dropped
         * once the file count is at or below previewCount.
         */
        fun removeFileItem(fileItem: ReviewFileItem) {
            if (displayItems.indexOf(fileItem) > 0) {
                displayItems.remove(fileItem);
            }
            if (getFileItemCount() <= previewCount) {
                displayItems.remove(expandElement);
            }
        }

        fun expand() {
            expandElement.expand = true
            refreshDisplayItems()
        }

        fun collapse() {
            expandElement.expand = false
            refreshDisplayItems()
        }

        fun getDisplayCount(): Int {
            return displayItems.size
        }

        private fun getFileItemCount(): Int {
            return fileItems.size
        }

        fun getFileItems() = fileItems

        /**
         * Always starts with the title row. For example, with 5 files collapsed the rows are
         * title, the first 3 files and the expand row, 5 in total, with count 5; expanded they are
         * title, all 5 files and the expand row, 7 in total; with 2 files they are title and the 2
         * files, 3 in total, with no expand row.
         */
        private fun refreshDisplayItems() {
            if (expandElement.expand) {
                displayItems.clear()
                prepareHeader()
                displayItems.addAll(fileItems)
                displayItems.add(expandElement)
                expandElement.count = fileItems.size
            } else {
                displayItems.clear()
                prepareHeader()
                // The expand row appears only when some files are hidden, so a list of exactly
                // previewCount files has none.
                if (fileItems.size > previewCount) {
                    displayItems.addAll(fileItems.subList(0, previewCount))
                    displayItems.add(expandElement)
                    expandElement.count = fileItems.size
                } else {
                    displayItems.addAll(fileItems)
                }
            }
        }
    }

    companion object {
        /**
         * The number of files shown while the list is collapsed.
         */
        val previewCount = 3
        /**
         * Keys must match the ones read in onCreate; the review id is stored as a Serializable but
         * is read back with getLong.
         */
        fun createArguments(isOwner: Boolean, reviewId: Long, valid: Boolean = true): Bundle {
            val bundle = Bundle()
            bundle.putBoolean("isOwner", isOwner)
            bundle.putSerializable("review_id", reviewId)
            bundle.putBoolean("isValid", valid)
            return bundle
        }
    }
}
