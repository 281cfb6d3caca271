/*
 * Shows the items of a fixed personal space as a selectable list, with the selection itself kept
 * by SelectManager under this fragment as key. The hosting activity, when it implements
 * ItemSelecterManagerInterface, decides which items are listed, shown with a checkbox and enabled.
 * onLoadStateChanged builds a cache-or-network observable, filters and sorts its result, then
 * hands it to the adapter. onCreate must run before folder creation or activity results are used,
 * because it sets up the ItemEventProcesser and its CreateFolderPresenter.
 */
package com.cybezo.file.folderselect.page

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.cybezo.api.FileFolderApi
import com.cybezo.base.framework.CustomScheduler
import com.cybezo.base.framework.select.SelectManager
import com.cybezo.base.framework.select.SelectPageInterface
import com.cybezo.difflist.AdapterDelegate
import com.cybezo.difflist.DelegateViewBindFilter
import com.cybezo.ext.SimpleObserver
import com.cybezo.ext.utils.CollectionUtils
import com.cybezo.file.creatfolder.presenter.CreateFolderPresenter
import com.cybezo.file.creatfolder.presenter.CreateType
import com.cybezo.file.creatfolder.presenter.SimpleCreateItemInterface
import com.cybezo.file.folderlist.adapters.FileListAdapterNew
import com.cybezo.file.folderlist.common.FileListNewFragment
import com.cybezo.file.folderlist.common.FolderDataObservable
import com.cybezo.file.folderlist.common.ItemEventProcesser
import com.cybezo.file.folderlist.holder.FileInfoHolder
import com.cybezo.file.folderselect.file.ItemSelecterManagerInterface
import com.cybezo.file.folderselect.folder.FolderSelectItemDelegate
import com.cybezo.file.folderselect.folder.FolderSelecterPageInterface
import com.cybezo.model.AppDataCache
import com.cybezo.model.DataTypes
import com.cybezo.model.SpaceType
import com.cybezo.model.config.SettingProvider
import com.cybezo.model.coredata.FileFolderService
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.FolderItem
import com.cybezo.model.permission.Permissions
import com.cybezo.model.permission.SpacePermission
import com.cybezo.model.space.SpaceLocation
import com.cybezo.net.scene.NetEngine
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.Serializable

class FolderSelectQiyuFragment : FileListNewFragment(), SelectPageInterface<BaseItem>, FolderSelecterPageInterface {
    /**
     * The title comes from the cached user's enterprise name, not from the folder being shown.
     */
    override fun getPageName(): String
        = AppDataCache.getUserInfo().enterprise.name


    override fun getSpaceType(): SpaceType
        = this.currentSpaceType


    override fun getSpacePermissions(): Array<SpacePermission> {
        // Both folder and file creation are declared for this space, so the create actions can be
        // offered from the picker.
        return arrayOf(SpacePermission.create_folder, SpacePermission.create_file)
    }

    override fun getPermissions(): Array<Permissions>? {
        return null
    }

    override fun getSpaceLocation() : SpaceLocation {
        return spaceLocation
    }

    override  fun createNewFolder(param: Boolean) {
        // New folders are always created in the fixed personal-space location, whatever the param
        // flag chooses.
        itemEventProcesser.createNewFolder(spaceLocation, param)
    }


    fun selectItem(item: BaseItem): Boolean {
        // The item is stored and checked in SelectManager under this fragment as key, so the count
        // and checked state below read the same set.
        return SelectManager.setSelected(this, item as Serializable, true)
    }

    fun unSelectItem(item: BaseItem, isValidAction: Boolean) {
        // Only the row is rebound here; the bind filter then reads its checked state from
        // SelectManager through isItemSelect.
        adapter?.updateItem(item as Serializable)
    }

    fun isItemSelect(item: BaseItem): Boolean {
        return SelectManager.isSelected(this, item as Serializable)
    }

    override  fun getSelectedCount(): Int {
        return SelectManager.getSelectedCount(this)
    }

    /**
     * Assigned in onCreate; any call that uses it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var itemEventProcesser: ItemEventProcesser


    /**
     * Stays null unless the host context implements the interface; null means every file is listed
     * and no row can be selected.
     */
    private var selecterManager: ItemSelecterManagerInterface? = null
    private val currentSpaceType: SpaceType = SpaceType(SpaceType.Type.personal_space)
    /**
     * Built from currentSpaceType, so creation and getSpaceLocation always refer to the personal
     * space.
     */
    private val spaceLocation: SpaceLocation = SpaceLocation(currentSpaceType)

    companion object {
        const val noFolderId: Long = 0
    }




    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements the interface gets to control selection; any other host
        // leaves selection off.
        if (context is ItemSelecterManagerInterface) {
            selecterManager = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        itemEventProcesser = ItemEventProcesser(this, this)
        itemEventProcesser.setCreateFolderPresenter(CreateFolderPresenter(this, object : SimpleCreateItemInterface() {
            override fun onFolderCreated(folderItem: FolderItem, spaceLocation: SpaceLocation) {
                // The new folder goes straight into the list and the empty view is hidden, so no
                // reload is needed.
                onItemsAdded(folderItem )
                showEmpty(false)
                postDelayed2(FolderSelectOnFolderCreatedRunnable(this@FolderSelectQiyuFragment, folderItem), 0)
            }

            override fun onFileCreated(fileItem: FileItem, spaceLocation: SpaceLocation, type: CreateType) {
                onItemsAdded(fileItem )
                showEmpty(false)

                // After the new file is inserted, it is opened for preview at once.
                itemEventProcesser.previewItem(fileItem)
            }

        }))

    }

    override fun onLoadData(manual: Boolean, bundle: Bundle?) {
        super.onLoadData(manual, bundle)
        // A manual load runs with isManual true and isPullToRefresh false; any other load is
        // treated as a pull-to-refresh.
        if (manual) {
            onLoadStateChanged(false, true)
        } else {
            onLoadStateChanged(true, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The processor gets first chance at the result, and super only sees results it did not
        // consume.
        if (!itemEventProcesser.onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data)
    }

    override fun createAdapter(): FileListAdapterNew {
        return FileListAdapterNew(activity, false)
    }

    override fun setupDelegates(delegates: ArrayList<AdapterDelegate<*>>) {
        val delegate: FolderSelectItemDelegate = FolderSelectItemDelegate(context)
        delegate.setOnItemClickListener(FolderSelectItemClickListener(this))
        delegate.setViewBindFilter(object : DelegateViewBindFilter<BaseItem> {
            override fun onBindView(item: BaseItem, position: Int, holder: RecyclerView.ViewHolder) {
                // Example: with select enabled, a FileItem while canSelectFile is false gives
                // canSelect false, so the row is drawn disabled.
                if (selecterManager != null) {
                    (holder as FileInfoHolder).setCheckBoxVisible(selecterManager!!.shouldShowCheckBox(item))
                    val canSelect = (selecterManager!!.isSelectEnabled()
                            && (item is FileItem && selecterManager!!.canSelectFile()
                              || item is FolderItem && selecterManager!!.canSelectFolder()))
                    holder.setItemEnabled(canSelect)
                    holder.setChecked(isItemSelect(item), null)
                } else {
                    // Without a selecter manager the checkbox is hidden and selection is turned
                    // off for every row.
                    val fileInfoHolder = holder as FileInfoHolder
                    fileInfoHolder.setCheckBoxVisible(false)
                    fileInfoHolder.setSelectionEnabled(false)
                }
            }
        })
        delegates.add(delegate)
    }

    override fun onLoadStateChanged(isPullToRefresh: Boolean, isManual: Boolean) {

        object : FolderDataObservable() {

            override fun loadCache(): List<BaseItem> {
                return FileFolderService.getInstance().queryQiyuItem()
            }

            override fun loadFromNet(pageIndex: Int, pageSize: Int): DataTypes.BaseItems {
                // The cache is overwritten before returning, so a later loadCache reflects this
                // network page.
                val netResponseWrapper = NetEngine.request(FileFolderApi.getAllFolderItems(pageIndex, pageSize)).fetchSync() as DataTypes.FolderItemBundle
                FileFolderService.getInstance().updateQiyuCache(netResponseWrapper.items as List<BaseItem>)
                return netResponseWrapper
            }
        }.load(isPullToRefresh, isManual).subscribeOn(Schedulers.io()).observeOn(CustomScheduler.create(this)).map(Function<List<out BaseItem>, List<BaseItem>> { baseItems ->
            CollectionUtils.filterList<BaseItem>(baseItems, object : CollectionUtils.Filter<BaseItem> {

                // Only folders are listed when the selecter does not show files
                override fun accept(item: BaseItem): Boolean {
                    // Example: with a manager whose canShowFile is false, a list of two folders
                    // and three files is cut to the two folders.
                    return if (selecterManager != null && !selecterManager!!.canShowFile())
                        item is FolderItem
                    else
                        true
                }
            })
        }).map(Function<List<BaseItem>, List<BaseItem>> { baseItems ->
            val fileSort = SettingProvider.getFileSort()
            // With no saved sort setting, the list keeps the order the load produced.
            if (fileSort != null)
                CollectionUtils.sort(baseItems, fileSort)
            else
                baseItems
        }).subscribe(object : SimpleObserver<List<BaseItem>>() {
            override fun onNext(baseItems: List<BaseItem>) {
                super.onNext(baseItems )
                // The whole list is replaced, then the loading indicator is finished.
                getAdapter().setItems(baseItems, false)
                finishLoading()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Load failures are passed to the base fragment's handleException, and the adapter
                // keeps its current items.
                handleException(e)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
