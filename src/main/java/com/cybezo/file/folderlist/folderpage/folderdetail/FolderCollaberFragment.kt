/*
 * Shows a folder's collaborators as a tab page. The page is a sticky-header RecyclerView driven by
 * two streams from FolderCollaberViewModel: one for loading state and one for the collaborator
 * list. Each list response is rebuilt into a flat list of search box, spacers, an optional
 * add-member row, group titles and Collaber rows, and applied to the adapter by diffing. Row
 * clicks and the add-member sliding menu call back into the view model. onCreate must run before
 * createContentView, because bindView reads viewModel and director. Errors for a missing resource
 * or a denied collaboration are shown as dialogs only while this tab is selected.
 */
package com.cybezo.file.folderlist.folderpage.folderdetail

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

import com.cybezo.base.common.Blankpage
import com.cybezo.base.common.MenuItemBean
import com.cybezo.base.dialog.SimpleDialogBuilder
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemOperateInterface
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.framework.EmptyableListDelegationAdapter
import com.cybezo.base.framework.exception.ExpectedExceptionHandler
import com.cybezo.base.framework.mvvm.AdapterDiff
import com.cybezo.base.lifecycle.RxLive
import com.cybezo.base.list.DividerElement
import com.cybezo.base.list.DividerElementDelegate
import com.cybezo.base.list.SearchElement
import com.cybezo.base.list.SearchElementDelegate
import com.cybezo.base.list.TitleElement
import com.cybezo.base.list.TitleElementDelegate
import com.cybezo.base.tab.TabLayoutManager
import com.cybezo.base.tab.TabPageInterface
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.difflist.stickyheader.exposed.StickyHeaderHandler
import com.cybezo.ext.utils.CollectionUtils
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.file.R
import com.cybezo.file.folderlist.adapters.delegates.CollaberItemDelegate
import com.cybezo.file.folderlist.adapters.element.CommonElement
import com.cybezo.file.folderlist.adapters.element.CommonElementDelegate
import com.cybezo.model.AppDataCache
import com.cybezo.model.collabrole.CollaberRole
import com.cybezo.model.coredata.FileFolderService
import com.cybezo.model.item.FolderItem
import com.cybezo.model.user.Collaber
import com.cybezo.model.user.CollaberListResponse
import com.cybezo.net.NetworkException
import com.cybezo.service.permission.PermissionsManager
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl
import com.cybezo.widget.view.CustomRefreshLayout
import com.cybezo.widget.view.PageContainer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.io.Serializable

/**
 * Acts as the menu handler for the add-member sliding menu and as a tab page whose title carries
 * the collaborator count.
 */
class FolderCollaberFragment : BaseFragment(), MenuItemOperateInterface, TabPageInterface {
    private var titleColor = 0
    private lateinit var mOutsideGroupText: String

    private lateinit var mInsideGroupText: String

    /**
     * Uses the class's simple name, not a localized string, as the page title.
     */
    override fun getPageTitle(): String {
        return FolderCollaberFragment::class.java.simpleName
    }

    lateinit var director: FolderItem

    lateinit var viewModel: FolderCollaberViewModel

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The folder comes from the "ItemInfo" argument; if it is absent, the cast of null to the
        // non-null FolderItem throws.
        director = arguments?.getSerializable("ItemInfo") as FolderItem
        mInsideGroupText = getString(R.string.insidemember)
        mOutsideGroupText = getString(R.string.outsidemember)
        titleColor = ContextCompat.getColor(context!!, R.color.white)
        viewModel = ViewModelProviders.of(this).get(FolderCollaberViewModel::class.java)
        // The view model gets the same folder, so both sides act on one director.
        viewModel.director = director
    }

    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.sticky_recyclerview_loading_layout, null)
        bindView(view)
        return view
    }

    /**
     * Data is refreshed here only when the load comes from user interaction; otherwise the
     * fragment relies on the streams bound in bindView.
     */
    public override fun onLoadData(fromUserInteraction: Boolean, savedInstanceState: Bundle?) {
        super.onLoadData(fromUserInteraction, savedInstanceState)
        if (fromUserInteraction) {
            viewModel.refresh()
        }
    }

    /**
     * Matches the menu entry by its displayed text. The inside-member entry opens the panel with
     * false and the outside-member entry with true; any other entry returns false to mark it as
     * not handled.
     */
    override fun onMenuItemOperate(item: MenuItemBean?, view: View?, data: Any?): Boolean {
        if (getString(R.string.insidemember) == item?.text) {
            viewModel.openCollabPanel(false)
        } else if (getString(R.string.outside_member) == item?.text) {
            viewModel.openCollabPanel(true)
        } else {
            return false
        }
        return true
    }

    /**
     * Appends the count only when it is positive: 3 Collaber rows give "<title> 3", while 0 gives
     * the bare title.
     */
    override fun getTabTitle(): CharSequence {
        val count = getCollaberCount()
        return if (count <= 0) {
            getString(R.string.collaber_title)
        } else {
            "${getString(R.string.collaber_title)} $count"
        }
    }

    /**
     * Calls setUserVisible(false) after every list update and setUserVisible(true) after an OK
     * activity result; both reach TabLayoutManager.
     */
    override fun setUserVisible(visible: Boolean) {
        TabLayoutManager.setTabFragmentShown(this, visible)
    }

    /**
     * Created with the fragment; bindView casts it to StickyHeaderHandler for the layout manager.
     */
    val adapter: EmptyableListDelegationAdapter<Serializable> = FolderCollaberAdapter()

    lateinit var refreshLayout: CustomRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var pageContainer: PageContainer

    fun bindView(view: View) {
        refreshLayout = view.findViewById(R.id.refresh_layout)
        recyclerView = view.findViewById(R.id.list)
        pageContainer = view.findViewById(R.id.page_content)
        // A zero change duration keeps rows changed by the diff dispatch from cross-fading.
        recyclerView.itemAnimator?.changeDuration = 0
        recyclerView.layoutManager = FolderCollaberLayoutManager(this, context, adapter as StickyHeaderHandler)
        refreshLayout.setOnRefreshListener {
            viewModel.refresh()
        }

        // Handles the add-member row (a CommonElement). A click opens the add-collaborator sliding
        // menu, whose item clicks go to onMenuItemOperate with the folder as data.
        val delegate = CommonElementDelegate(context, R.layout.member_add_item)
        delegate.setOnItemClickListener { item, data, pos ->
            val builder = SlidingMenuFactory(context).createAddCollaberDialog()
            builder.setOnMenuItemClickListener { item, view, position -> onMenuItemOperate(item, view, director) }
            builder.show(baseActivity as OptionDialogManagerImpl?, "add_collaber")
        }
        val searchElementDelegate = SearchElementDelegate(context)
        searchElementDelegate.setOnItemClickListener { item, data, pos ->
            viewModel.openCollabPage()
        }
        // Every element type that updateCollaberList puts in the list (search, title, divider,
        // Collaber, add row) needs a delegate registered here.
        adapter.addDelegate(searchElementDelegate)
        adapter.addDelegate(TitleElementDelegate(context))
        adapter.addDelegate(DividerElementDelegate(context))
        adapter.addDelegate(object : CollaberItemDelegate(context) {
            override fun onItemClick(view: View, element: Collaber, position: Int) {
                viewModel.inviteCollaber(element)
            }
        })
        adapter.addDelegate(delegate)
        recyclerView.setAdapter(adapter)
        recyclerView.addItemDecoration(ListDividerItemDecoration(context))
        pageContainer.setEmptyPage(Blankpage.create(context, getString(R.string.empty_collaber)))
        pageContainer.bindAdapter(adapter)
        // While loading, the list is hidden, the refresh spinner runs, and the empty page is
        // forced off. A null value counts as not loading.
        viewModel.loadingData.observe(this)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLive.create(this))
                .subscribe(Consumer { data ->
                    val isLoading = data.get() == true
                    pageContainer.setIsLoading(isLoading)
                    pageContainer.setIsEmpty(false)
                    recyclerView.visibility = if (isLoading) View.GONE else View.VISIBLE
                    refreshLayout.setRefreshing(isLoading)
                })
        // Each collaborator response rebuilds the list and then reports the tab as not shown
        // through setUserVisible(false).
        viewModel.collaberListData.observe(this).observeOn(AndroidSchedulers.mainThread()).compose(RxLive.create(this))
                .subscribe(Consumer { data ->
                    updateCollaberList(data.get())
                    setUserVisible(false)
                })
    }

    /**
     * Counts only Collaber rows, so the search, divider, title and add rows do not inflate the tab
     * count.
     */
    fun getCollaberCount() = adapter.items.count { it is Collaber }

    /**
     * A null response clears the adapter. Otherwise the list always starts with a search box and a
     * 10dp spacer, followed by the optional add row and then the collaborators.
     */
    private fun updateCollaberList(record: CollaberListResponse?) {
        if (record != null) {
            val dataList = ArrayList<Serializable>()
            //搜索框
            val searchElement = SearchElement(getString(R.string.search_members))
            dataList.add(searchElement)
            //间隔
            dataList.add(DividerElement(SystemHelper.dpToPx(context, 10f), false))

            //添加成员
            val canAddMember = PermissionsManager.canCreateCollab(director.parsePermissions())

            // The add-member row and its divider appear only when the folder's parsed permissions
            // allow creating collaborations.
            if (canAddMember) {
                dataList.add(CommonElement(getString(R.string.add_members), R.drawable.add_person, false, false))
                dataList.add(DividerElement(false))
            }

            var groupMember: Boolean

            // Decides between grouped and flat display. The owner always sees groups. Anyone else
            // sees groups only if their own entry is found and is in the same enterprise as the
            // owner, and otherwise sees accepted then unaccepted collaborators ungrouped.
            if (CollaberRole.owner.name != record.final_role) {
                val selfCollaber = record.findSelf()
                groupMember = selfCollaber != null && selfCollaber.same_enterprise_with_owner
            } else {
                groupMember = true
            }

            if (groupMember) {
                val insideCollaber = getInsideCollabers(record)
                if (!insideCollaber.isEmpty()) {
                    // The title is the group text plus the bracket format filled with the size;
                    // for example, two inside collaborators format "2" into the bracket resource.
                    val insideMember = mInsideGroupText + getString(R.string.bracket, insideCollaber.size.toString())
                    dataList.add(TitleElement(titleColor, null, insideMember))
                }
                dataList.addAll(insideCollaber)

                val outsideCollaber = getOutsideCollabers(record)
                if (outsideCollaber.isNotEmpty()) {
                    // The blank divider appears only when both groups have members, so an
                    // outside-only list starts directly with its title.
                    if (insideCollaber.isNotEmpty()) {
                        //使用空白的分割符分割外部成员
                        dataList.add(DividerElement())
                    }
                    val outsideMember = mOutsideGroupText + getString(R.string.bracket, outsideCollaber.size.toString())
                    dataList.add(TitleElement(titleColor, null, outsideMember))
                }
                dataList.addAll(outsideCollaber)
            } else {   //不分组显示
                CollectionUtils.addCollection(dataList, record.accepted_collabs)
                CollectionUtils.addCollection(dataList, record.unaccepted_collabs)
            }

            //刷新数据适配
            val oldList = ArrayList<Serializable>(adapter.items)
            val newList = dataList
            adapter.setItems(newList)
            AdapterDiff(oldList, newList).dispatchUpdates(adapter)
        } else {
            adapter.setItems(null)
        }
    }

    /**
     * Collects collaborators whose isInsideCollaber is true for the current user's enterprise id,
     * accepted ones first and then unaccepted ones. A null record or null lists give an empty
     * result.
     */
    private fun getInsideCollabers(record: CollaberListResponse?): List<Collaber> {
        val currentEnterpriseId = AppDataCache.getUserInfo().enterprise_id
        val insideAccepteCollabers = record?.accepted_collabs?.filter { it.isInsideCollaber(currentEnterpriseId) }
        val insideUnacceptedCollabers = record?.unaccepted_collabs?.filter { it.isInsideCollaber(currentEnterpriseId) }
        val list = ArrayList<Collaber>()
        if (insideAccepteCollabers != null) {
            list.addAll(insideAccepteCollabers)
        }
        if (insideUnacceptedCollabers != null) {
            list.addAll(insideUnacceptedCollabers)
        }
        return list
    }

    /**
     * Uses the inverse filter of getInsideCollabers over the same two lists in the same order, so
     * each collaborator lands in exactly one group.
     */
    private fun getOutsideCollabers(record: CollaberListResponse?): List<Collaber> {
        val currentEnterpriseId = AppDataCache.getUserInfo().enterprise_id
        val outsideAccepteCollabers = record?.accepted_collabs?.filter { it.isInsideCollaber(currentEnterpriseId) == false }
        val outsideUnacceptedCollabers = record?.unaccepted_collabs?.filter { it.isInsideCollaber(currentEnterpriseId) == false }
        val list = ArrayList<Collaber>()
        if (outsideAccepteCollabers != null) {
            list.addAll(outsideAccepteCollabers)
        }
        if (outsideUnacceptedCollabers != null) {
            list.addAll(outsideUnacceptedCollabers)
        }
        return list
    }

    /**
     * Returns true, meaning handled, only for resource_not_found or collab_operation_denied while
     * this tab is selected. The dialog is shown on the UI thread; every other case goes to the
     * base class.
     */
    override fun handleException(e: Throwable): Boolean {
        val excep = ExpectedExceptionHandler.getExceptionType(e)
        if (excep == NetworkException.NetExcep.resource_not_found && TabLayoutManager.isTabSelected(this)) {
            runOnUiThread(Runnable { showResourceNotFoundDialog() })
            return true
        } else if (excep == NetworkException.NetExcep.collab_operation_denied && TabLayoutManager.isTabSelected(this)) {
            runOnUiThread(Runnable { showOperationDeniedError() })
            return true
        }
        return super.handleException(e)
    }

    /**
     * For a denied collaboration on the selected tab, runs the caller's runnable on the UI thread
     * instead of the base handling. A null runnable always falls through to the base class.
     */
    override fun handleException(error: Throwable, runnable: Runnable?) {
        val excep = ExpectedExceptionHandler.getExceptionType(error)
        if (runnable != null && excep == NetworkException.NetExcep.collab_operation_denied && TabLayoutManager.isTabSelected(this)) {
            runOnUiThread(runnable)
        } else {
            super.handleException(error, runnable)
        }
    }

    /**
     * On an OK result, marking the tab as shown is posted with zero delay rather than run inline.
     * The view model receives every result, whatever its code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            postDelayed2(Runnable { setUserVisible(true) }, 0)
        }
        viewModel.onActivityResult(requestCode, resultCode, data)
    }

    private fun showResourceNotFoundDialog() {
        val builder = SimpleDialogBuilder.builder()
                .message(getString(R.string.has_no_permission_or_has_been_deleted))
                .positiveText(getString(R.string.know))
                .cancelable(false)
                .clickListener(ResourceNotFoundClickListener(this))
                .build()
        // Throws if the fragment has no base activity; the dialog cannot be cancelled and is
        // dismissed only through its button listener.
        builder.show(baseActivity!!.supportFragmentManager, "access_failed_dialog")
    }

    private fun showOperationDeniedError() {
        // Skipped once detached. Otherwise it asks FileFolderService to delete the folder by
        // director.id before showing the denial dialog, whose dismissal goes to
        // OperationDeniedDismissListener.
        if (!isDetached) {
            val service = FileFolderService.getInstance()
            service.deleteFolder(director.id)
            val builder = SimpleDialogBuilder.builder()
                    .message(getString(R.string.exception_action_permission_denied))
                    .positiveText(getString(R.string.ok))
                    .dismissListener(OperationDeniedDismissListener(this))
                    .build()
            builder.show(baseActivity!!.supportFragmentManager, "confirm")
        }
    }
}
