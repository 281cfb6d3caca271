/*
 * Shows one directory level inside a zip archive as a paged list, and opens another instance of
 * itself for each subdirectory. Every instance shares one ZipFileViewModel scoped to the activity,
 * and each one requests pages keyed by its own ZipInnerItem, which is null at the archive root.
 * onCreate fills the view model and the item before bindView reads them, and bindView subscribes
 * to page data. onLoadData then requests page 1, and the subscription fills the adapter.
 * Pull-to-load asks for the next page, and the page number carried by each response is the one the
 * fragment keeps.
 */
package com.cybezo.file.preview.zip

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.common.Blankpage
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory
import com.cybezo.base.fragmentstack.FragmentIntent
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.framework.EmptyableListDelegationAdapter
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.file.R
import com.cybezo.file.folderlist.ItemMenuCreator
import com.cybezo.model.zip.ZipInnerItem
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl
import com.cybezo.widget.view.CustomRefreshLayout
import com.cybezo.widget.view.PageContainer

@Route(path = "/file/fragment/ZipFileChildrenFragment")
open class ZipFileChildrenFragment : BaseFragment() {
    lateinit var bottomArea: View
    lateinit var unzipButton: View

    override fun getPageTitle(): String {
        return javaClass.simpleName
    }

    /**
     * Taken from the activity, so nested fragments in the same activity read the same archive
     * state.
     */
    var viewModel: ZipFileViewModel? = null
    /**
     * Null means the archive root; otherwise this is the folder whose children are listed.
     */
    var zipInnerItem: ZipInnerItem? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(activity!!).get(ZipFileViewModel::class.java)
        // Arguments come from createArguments; when no item was stored the key is absent and
        // zipInnerItem stays null.
        arguments?.getSerializable("zip_inner_item")?.let { zipInnerItem = it as ZipInnerItem }
    }


    override fun createContentView(inflater: LayoutInflater?, bundle: Bundle?): View {
        val view = inflater?.inflate(R.layout.zip_item_list_layout, null)?.apply {
            setBackgroundResource(R.color.page_background_default)
        }!!
        bindView(view)
        return view
    }

    var refreshLayout: CustomRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    var pageContainer: PageContainer? = null
    var adapter: EmptyableListDelegationAdapter<ZipInnerItem> = EmptyableListDelegationAdapter()
    /**
     * Reset to 1 on reload and on error, incremented before each load-more request, then
     * overwritten by the page number in each successful response.
     */
    var pageNumber = 1
    override fun onLoadData(shouldLoad: Boolean, bundle: Bundle?) {
        super.onLoadData(shouldLoad, bundle)
        if (shouldLoad) {
            // Nothing is requested, and no loading indicator is shown, until the view model has a
            // fileItem.
            if (viewModel?.fileItem != null) {
                pageNumber = 1
                pageContainer?.setIsLoading(true)
                viewModel?.loadPage(zipInnerItem)
            }
        }
    }

    override fun onActionBarReady(manager: ActionLayoutManager?) {
        super.onActionBarReady(manager)
        // The root shows the archive's display name; nested levels show the folder's name.
        val title = if (zipInnerItem == null) {
            viewModel?.getDisplayName()
        } else {
            zipInnerItem?.name
        }
        manager?.setParams(ActionLayoutManager.Params.builder().leftIcon(R.drawable.ic_back).title(title).build())
    }

    open fun openFolder(item: ZipInnerItem?) {
        // Being open, this can be overridden by a subclass to route folders elsewhere.
        openFragment(FragmentIntent("/file/fragment/ZipFileChildrenFragment").bundle(createArguments(item)))
    }

    private fun bindView(view: View) {
        refreshLayout = view.findViewById(R.id.refresh_layout)
        recyclerView = view.findViewById(R.id.list)
        pageContainer = view.findViewById(R.id.page_content)
        bottomArea = view.findViewById(R.id.bottom_area)
        unzipButton = view.findViewById(R.id.unzip)
        pageContainer?.setEmptyPage(Blankpage.create(activity, R.drawable.vector_blank_no_file_folder, getString(R.string.no_file)))
        pageContainer?.bindAdapter(adapter)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(ListDividerItemDecoration(context))

        refreshLayout?.setOnRefreshListener(RefreshListener(this))
        refreshLayout?.setOnLoadListener {
            // For example, with page 2 shown, pageNumber becomes 3 before the request, and the
            // response later sets it to the page it actually carried.
            viewModel?.loadPageAt(zipInnerItem, ++pageNumber)
        }
        val delegate = ZipInnerItemDelegate(context!!)
        // Falls back to false when there is no view model.
        delegate.selectMode = viewModel?.canUnzipAll() ?: false
        adapter.addDelegate(delegate)
        // The more-button listener opens a sliding menu of unzip actions built for the archive and
        // this entry.
        delegate.itemClickListener = ItemClickListener<ZipInnerItem> { _, item, _ ->
            val factory = SlidingMenuFactory(context)
            val dialog = factory.createMenuDialog(viewModel?.fileItem, item,
                    ItemMenuCreator.createUnzipItems(context, viewModel?.fileItem, item))
            dialog.setOnMenuItemClickListener(MenuItemListener(this, item))
            dialog.show(baseActivity as OptionDialogManagerImpl?, "zip_inner_more_item")
        }
        // Directories go one level deeper; files show a not-supported message instead of opening.
        delegate.setOnItemClickListener { _, item, _ ->
            if (item.is_dir) {
                openFolder(item)
            } else {
                MessageToast.showText(context, getString(R.string.not_support_now))
            }
        }
        // Each emitted wrapper carries either a page of entries or an error.
        viewModel?.observePageData(zipInnerItem, this)?.subscribe { wrap ->
            pageContainer?.setIsLoading(false)
            if (!wrap.hasError()) {
                val response = wrap.get()
                // The first page replaces the list, later pages are appended to it
                if (response.response.page_number == 1) {
                    adapter.setItems(response.response.items)
                    refreshLayout?.finishRefresh()
                } else {
                    val list = ArrayList<ZipInnerItem>()
                    list.addAll(adapter.items)
                    list.addAll(response.response.items)
                    adapter.setItems(list)
                    refreshLayout?.finishLoadMore()
                }
                pageNumber = response.response.page_number
                // Loading more stays enabled only while page_count exceeds page_number; for
                // example, count 3 at page 3 disables it.
                refreshLayout?.setLoadEnable(response.response.page_count > response.response.page_number)
            } else {
                // On error the list is cleared, both spinners are stopped, and load-more stays off
                // until a later successful page enables it.
                pageNumber = 1
                adapter.setItems(null)
                refreshLayout?.finishLoadMore()
                refreshLayout?.finishRefresh()
                refreshLayout?.setLoadEnable(false)
            }

        }
        // The unzip-all bar appears only inside a folder, never at the root, and only when the
        // view model allows unzipping everything.
        if (zipInnerItem != null && viewModel?.canUnzipAll() == true) {
            bottomArea.visibility = View.VISIBLE
            unzipButton.setOnClickListener(UnzipClickListener(this))
        } else {
            bottomArea.visibility = View.GONE
        }

    }

    companion object {
        /**
         * A null item yields an empty bundle, which the new fragment reads as the archive root.
         */
        fun createArguments(item: ZipInnerItem?): Bundle {
            return Bundle().apply {
                if (item != null) {
                    putSerializable("zip_inner_item", item)
                }
            }
        }
    }
}
