package com.cybezo.file.folderselect

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.cybezo.api.DepartmentApi
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.fragmentstack.FragmentIntent
import com.cybezo.base.fragmentstack.FragmentStackManageInterface
import com.cybezo.base.fragmentstack.FragmentStackManager
import com.cybezo.base.framework.BaseActionBarActivity
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.framework.select.SelectManager
import com.cybezo.base.item.ItemHolderTools
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.adapter.ListDelegationAdapter
import com.cybezo.file.R
import com.cybezo.file.folderlist.adapters.element.CommonElement
import com.cybezo.file.folderlist.adapters.element.CommonElementDelegate
import com.cybezo.file.folderselect.file.ItemSelecterManagerInterface
import com.cybezo.file.folderselect.folder.FolderSelecterPageInterface
import com.cybezo.file.folderselect.page.FolderSelectFragment
import com.cybezo.file.folderselect.page.FolderSelectPersonalFragment
import com.cybezo.model.SpaceType
import com.cybezo.model.department.Department
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.FolderItem
import com.cybezo.model.permission.Permissions
import com.cybezo.model.permission.SpacePermission
import com.cybezo.model.space.SpaceLocation
import com.cybezo.net.scene.NetEngine
import com.cybezo.widget.fragslide.OnFragSlideListener
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.ArrayList

/**
 * Host of the folder selector: a stack of places to browse (the list of spaces, then spaces and
 * folders, FolderSelectFragment) over a bottom bar the subclass fills in (updateBottomLayout).
 * Whenever another place comes on top, the subclass hears where it is and what may be done there
 * (onLocationChanged), and the place becomes currentLocation, the target the subclass acts on.
 */
abstract class BaseFolderSelectActivity : BaseActionBarActivity(), FragmentStackManageInterface,
        ItemSelecterManagerInterface {

    lateinit var fragmentStackManager: FragmentStackManager
        private set

    /**
     * The place on top of the stack; null on the list of spaces.
     */
    var currentLocation: SpaceLocation? = null
        private set

    private var showSpaceList = true

    /** Folders can be picked as items (besides being browsed). */
    open val isFolderSelectable: Boolean
        get() = false

    /** Several items can be picked. */
    open val isMultiSelectEnabled: Boolean
        get() = false

    /** Picking items is allowed at all. */
    open val isSelectAllowed: Boolean
        get() = false

    open val isSearchEnabled: Boolean
        get() = false

    /** Files are listed besides folders. */
    open val isFilterEnabled: Boolean
        get() = false

    /** The picked items; null when the selector only picks a place. */
    abstract val selectManager: SelectManager<*>?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentStackManager = FragmentStackManager(this, supportFragmentManager)
        val content = LinearLayout(this)
        content.orientation = LinearLayout.VERTICAL
        val stackView = fragmentStackManager.createContainerView(javaClass.simpleName)
        content.addView(stackView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        val bottom = FrameLayout(this)
        content.addView(bottom, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setContentView(content)
        updateBottomLayout(bottom)
        fragmentStackManager.setSlideListener(object : OnFragSlideListener {
            override fun onSlideStart() {}
            override fun onStackChanged() {
                onTopPageChanged()
            }

            override fun onSlideCancel() {}
            override fun onSlideEnd(toSecond: Boolean) {
                onTopPageChanged()
            }

            override fun onSlideProgress(from: Fragment?, to: Fragment?, progressFromSecond: Int) {}
        })
        if (savedInstanceState == null) {
            loadLocation()
        } else {
            fragmentStackManager.restoreState(savedInstanceState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        fragmentStackManager.saveState(outState)
    }

    override fun onBackPressed() {
        if (!fragmentStackManager.handleBackPress()) {
            super.onBackPressed()
        }
    }

    override fun getStackManager(): FragmentStackManager = fragmentStackManager

    /**
     * Named after the concrete selector; subclasses may give their own name.
     */
    override fun getPageName(): String = javaClass.simpleName

    /**
     * Where browsing starts: the list of spaces, or the personal space when that list is off.
     */
    open fun loadLocation() {
        if (showSpaceList) {
            fragmentStackManager.openFragment(FragmentIntent(SpaceListFragment::class.java).noAnimation())
        } else {
            openLocation(SpaceLocation(SpaceType(SpaceType.Type.personal_space)))
        }
    }

    /**
     * Whether browsing starts on the list of spaces; set before loadLocation runs.
     */
    fun setShowSpaceList(show: Boolean) {
        showSpaceList = show
    }

    /**
     * Opens a place on top of the stack: a folder, or the root of a space.
     */
    fun openLocation(location: SpaceLocation?) {
        if (location == null) return
        val intent = if (location.isPersionalSpace() && !location.isInFolder()) {
            FragmentIntent(FolderSelectPersonalFragment::class.java)
        } else {
            FragmentIntent(FolderSelectFragment::class.java).bundle(FolderSelectFragment.createArguments(location))
        }
        fragmentStackManager.openFragment(intent)
    }

    /**
     * The top page changed: it is the new current place.
     */
    fun onTopPageChanged() {
        val top = if (fragmentStackManager.stackSize > 0) fragmentStackManager.topFragment else null
        if (top is FolderSelecterPageInterface) {
            currentLocation = top.spaceLocation
            onLocationChanged(currentLocation, top.spacePermissions, top.permissions)
        } else {
            currentLocation = null
            onLocationChanged(null, null, null)
        }
        initActionContent()
    }

    override fun initActionContent(): Boolean {
        val manager = actionLayoutManager ?: return true
        val top = if (::fragmentStackManager.isInitialized && fragmentStackManager.stackSize > 0) fragmentStackManager.topFragment else null
        val title = if (top is FolderSelecterPageInterface) top.pageName else getString(R.string.select_location)
        manager.setParams(ActionLayoutManager.Params.builder()
                .title(title)
                .leftText(getString(R.string.cancel))
                .leftClickListener(View.OnClickListener { finish() })
                .build())
        return true
    }

    /**
     * Fills the bottom bar (the confirm and new-folder buttons) into container.
     */
    protected abstract fun updateBottomLayout(container: ViewGroup?)

    /**
     * The current place changed; permissions are those of the space (spacePermissions) or of the
     * folder (basePermissions), whichever the place has. All null on the list of spaces.
     */
    protected open fun onLocationChanged(location: SpaceLocation?, spacePermissions: Array<SpacePermission>?, basePermissions: Array<Permissions>?) {
    }

    /**
     * The picked items changed (those picked now, those unpicked).
     */
    protected abstract fun onItemsSelected(selectedItems: ArrayList<BaseItem>?, rawSelectedItems: ArrayList<BaseItem>?)

    /** A page is loading (true) or done. */
    open fun onLoadingChanged(isLoading: Boolean) {}

    /** A page could not load its items. */
    open fun onLoadError(e: Exception) {
        handleException(e)
    }

    /** A page's pull to refresh started (true) or ended. */
    open fun onRefreshChanged(isRefreshing: Boolean) {}

    /** A request of a page (such as creating a folder) failed. */
    open fun onRequestError(e: Exception) {
        handleException(e)
    }

    /** A page could not store what it loaded. */
    open fun onSyncError(e: Exception) {}

    /**
     * A page picked (or unpicked) an item; the host's selection keeps it.
     */
    fun toggleItem(item: BaseItem) {
        @Suppress("UNCHECKED_CAST")
        val manager = selectManager as SelectManager<Serializable>? ?: return
        val picked = manager.toggle(item)
        val checked = ArrayList<BaseItem>()
        val unchecked = ArrayList<BaseItem>()
        if (manager.isSelected(item)) checked.add(item) else unchecked.add(item)
        if (picked) onItemsSelected(checked, unchecked)
    }

    override fun isSelectEnabled(): Boolean = isSelectAllowed && selectManager != null

    override fun canSelect(item: Any?): Boolean {
        if (!isSelectEnabled()) return false
        return (item is FileItem && canSelectFile()) || (item is FolderItem && canSelectFolder())
    }

    override fun shouldShowCheckBox(item: Any?): Boolean = canSelect(item)

    override fun canSelectFile(): Boolean = isSelectAllowed

    override fun canSelectFolder(): Boolean = isFolderSelectable

    override fun canShowFile(): Boolean = isFilterEnabled || isSelectAllowed

    /**
     * The first page: the spaces the user can browse (personal, collaboration, and the
     * departments the user belongs to).
     */
    class SpaceListFragment : BaseFragment(), FolderSelecterPageInterface {
        private val adapter = ListDelegationAdapter<Serializable>()
        private val locations = HashMap<String, SpaceLocation>()
        private var departmentsRequest: Disposable? = null

        override fun getPageTitle(): String = SpaceListFragment::class.java.simpleName

        override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
            val recyclerView = RecyclerView(context!!)
            recyclerView.layoutManager = LinearLayoutManager(context)
            val delegate = CommonElementDelegate(context!!)
            delegate.setOnItemClickListener(ItemClickListener<CommonElement> { _, element, _ ->
                (activity as? BaseFolderSelectActivity)?.openLocation(locations[element.title])
            })
            adapter.addDelegate(delegate)
            recyclerView.adapter = adapter
            showSpaces(ArrayList())
            loadDepartments()
            return recyclerView
        }

        private fun showSpaces(departments: List<Department>) {
            locations.clear()
            val items = ArrayList<Serializable>()
            val personal = SpaceLocation(SpaceType(SpaceType.Type.personal_space))
            val collab = SpaceLocation(SpaceType(SpaceType.Type.collab_space))
            addSpace(items, personal, R.drawable.vector_item_icon_internal_personal)
            addSpace(items, collab, R.drawable.vector_item_icon_internal_cooperation)
            for (department in departments) {
                addSpace(items, SpaceLocation(department), R.drawable.vector_item_icon_internal_department)
            }
            adapter.setItems(items)
        }

        private fun addSpace(items: MutableList<Serializable>, location: SpaceLocation, icon: Int) {
            val title = if (location.isDepartmentSpace()) location.department!!.getName() else ItemHolderTools.getSpaceName(context, location.spaceType)
            locations[title] = location
            items.add(CommonElement(title, icon, true, true))
        }

        private fun loadDepartments() {
            departmentsRequest?.dispose()
            departmentsRequest = NetEngine.request(DepartmentApi.getUserDepartments()).observe()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response -> showSpaces(response.departments ?: ArrayList()) },
                            { e -> (activity as? BaseFolderSelectActivity)?.onLoadError(e as? Exception ?: Exception(e)) })
        }

        override fun onDestroyView() {
            departmentsRequest?.dispose()
            departmentsRequest = null
            super.onDestroyView()
        }

        override fun getPageName(): String = getString(R.string.select_location)

        override fun getSpaceType(): SpaceType? = null

        override fun getSpacePermissions(): Array<SpacePermission>? = null

        override fun getSpaceLocation(): SpaceLocation? = null

        override fun getPermissions(): Array<Permissions>? = null

        override fun selectCurrent(value: Boolean) {}

        override fun createNewFolder(quietMode: Boolean) {}
    }
}
