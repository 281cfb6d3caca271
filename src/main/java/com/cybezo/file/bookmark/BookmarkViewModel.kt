/*
 * Backs a bookmark list page. It loads bookmark items from the local BookMarkService, the bookmark
 * network API, or both, sorts them with BookMarkSort, and publishes them through RxData fields
 * that the view reads. Clicks and menu actions go either to BookMarkPresenter or to
 * RedirectorItemEventPresenter, which receives the bookmark, offline and copy/move processors in
 * init. Presenter callbacks change the list held in bookMarks in place and then set it again, or
 * emit one changed bookmark through selectedItem.
 */
package com.cybezo.file.bookmark

import android.arch.lifecycle.Lifecycle
import android.content.DialogInterface
import android.content.Intent
import com.cybezo.api.BookmarkApi
import com.cybezo.base.dialog.SimpleDialogBuilder
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.mvvm.PageViewModel
import com.cybezo.ext.SimpleObserver
import com.cybezo.file.R
import com.cybezo.file.bookmark.view.IBookMarkListView
import com.cybezo.file.copymove.ItemCopyMoveEventProcessor
import com.cybezo.file.folderlist.callback.IItemEventUpdate
import com.cybezo.file.folderlist.common.ItemEventProcesser
import com.cybezo.file.folderlist.offline.IOfflineEventView
import com.cybezo.file.folderlist.offline.OfflineEventPresenter
import com.cybezo.file.search.RedirectorItemEventPresenter
import com.cybezo.model.DataTypes
import com.cybezo.model.bookmark.BookMarkItem
import com.cybezo.model.bookmark.BookMarkType
import com.cybezo.model.bookmark.IBookMarkBean
import com.cybezo.model.coredata.BookMarkService
import com.cybezo.model.item.BaseItem
import com.cybezo.model.transfer.NewOfflineItem
import com.cybezo.net.scene.NetEngine
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import rxdata.RxData

/**
 * Implements IBookMarkListView so that BookMarkPresenter's loading, update and removal callbacks
 * land in this class.
 */
class BookmarkViewModel(pageInterface: BasePageInterface) : PageViewModel(pageInterface), IBookMarkListView {

    //================ View Binding
    val loading = RxData(true)
    /**
     * Has no initial value, so it stays null until the first load delivers a list; every callback
     * below handles that null.
     */
    val bookMarks = RxData<MutableList<BookMarkItem>>()
    /**
     * Emits a single bookmark whose wrapped item changed, without emitting the whole list again.
     */
    val selectedItem = RxData<BookMarkItem>()

    //================ Private in Presenter
    private val bookMarkPresenter = BookMarkPresenter(pageInterface, this)   //Presenter
    private val itemEventPresenter = RedirectorItemEventPresenter(pageInterface, object : IItemEventUpdate {
        override fun onItemsUpdated(vararg updates: BaseItem) {
            updates.forEach {
                // Only bookmarks that already wrap an item are touched. The new item is stored,
                // persisted through BookMarkService.replace, and then emitted.
                findBookMarkItem(it)
                        ?.takeIf { it.item != null }
                        ?.also { bookMark ->
                            bookMark.item = it
                            BookMarkService.getInstance().replace(bookMark)
                            selectedItem.setValue(bookMark)
                        }
            }
        }

        // Matches are collected first and removed in one step. The list is emitted again only if
        // at least one deleted item was bookmarked.
        override fun onItemsRemoved(vararg deletes: BaseItem) {
            // Deletions that arrive before the list is loaded are ignored.
            val list = bookMarks.getValue() ?: return
            val removeList = ArrayList<BookMarkItem>()
            deletes.forEach {
                findBookMarkItem(it)?.also { removeList.add(it) }
            }
            if (removeList.isNotEmpty()) {
                list.removeAll(removeList)
                bookMarks.setValue(list)
            }
        }

        // Added items never change the bookmark list.
        override fun onItemsAdded(vararg inserts: BaseItem) {
        }

    })
    private var offlineEventPresenter = OfflineEventPresenter(pageInterface, object : IOfflineEventView {
        override fun onOfflineSucceed(item: NewOfflineItem) {
            updateBookMarkItem(item.fileItem)
        }

        override fun onOfflineStarted(item: NewOfflineItem) {
            updateBookMarkItem(item.fileItem)
        }

        // The error goes to the item presenter's handler before the row's item is refreshed.
        override fun onOfflineFailed(item: NewOfflineItem, e: Exception) {
            itemEventPresenter.handleOfflineError(e)
            updateBookMarkItem(item.fileItem)
        }

        override fun onOfflineCanceled(item: NewOfflineItem) {
            updateBookMarkItem(item.fileItem)
        }
    })

    /**
     * Each processor is added here in this order, after both presenters exist.
     */
    init {
        itemEventPresenter.addEventProcessor(bookMarkPresenter)
        itemEventPresenter.addEventProcessor(offlineEventPresenter)
        itemEventPresenter.addEventProcessor(ItemCopyMoveEventProcessor(pageInterface))
    }

    /**
     * Pairs with cancelOfflineTag, which unregisters the same tag.
     */
    fun openOfflineTag(tag: String) {
        offlineEventPresenter.register(tag)
    }

    fun cancelOfflineTag(tag: String) {
        offlineEventPresenter.unregister(tag)
    }

    //================ Models Load
    fun refreshPage(fromDb: Boolean, fromNet: Boolean) {
        var observable: Observable<MutableList<BookMarkItem>>
        // The database query runs only when the chain is subscribed, so it runs on the io
        // scheduler set below.
        observable = Observable.create(ObservableOnSubscribe<MutableList<BookMarkItem>> { e ->
            e.onNext(BookMarkService.getInstance().queryByAll())
            e.onComplete()
        })
        // Takes only frequent_used_items from the server response.
        val observableNet: Observable<MutableList<BookMarkItem>> = NetEngine.request(BookmarkApi.getBookmarkList(100)).observe()
                .doOnNext(Consumer<DataTypes.BookMarkListResponse> { })
                .map { it.frequent_used_items }
        // With both flags set, onNext fires twice: first the local list, then the server list,
        // which replaces it. With neither flag set, the method returns and the loading state is
        // left unchanged.
        observable = if (fromDb && fromNet) {
            // local list first, then the server list; an error is delivered only after both
            Observable.concatArrayDelayError(observable, observableNet)
        } else if (fromDb) {
            observable
        } else if (fromNet) {
            observableNet
        } else {
            return
        }
        // Each emitted list is sorted in place before it is delivered. doFinally clears loading
        // after completion and after an error.
        observable.subscribeOn(Schedulers.io())
                .map { t ->
                    t.sortWith(BookMarkSort())
                    t
                }
                .doFinally(Action { hideLoading() })
                .subscribe(object : SimpleObserver<MutableList<BookMarkItem>>() {
                    override fun onNext(t: MutableList<BookMarkItem>) {
                        updateList(t)
                    }

                    override fun onError(e: Throwable) {
                        pageInterface.handleException(e)
                    }
                })
    }

    /**
     * A non-empty list clears loading at once, so a local result does not wait for the network. An
     * empty list leaves loading set until doFinally runs.
     */
    private fun updateList(t: MutableList<BookMarkItem>) {
        if (t.isNotEmpty()) {
            hideLoading()
        }
        bookMarks.setValue(t)

    }

    //================ Event

    fun onItemClick(value: BookMarkItem, position: Int) {
        var item = value.item
        if (item != null) {
            // The permission check runs only while the page is at least RESUMED and the bookmark
            // wraps an item. When checkNoPermission returns true, nothing is opened.
            if (pageInterface.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && ItemEventProcesser.checkNoPermission(context, pageInterface.supportFragmentManager, item)) {
                return
            }
        }
        // A forbidden bookmark shows a tip dialog instead of being opened.
        if (value.isForbidden) {
            SimpleDialogBuilder.builder().message(getString(R.string.has_no_permission_or_has_been_deleted)).negativeText(getString(R.string.know)).build().show(pageInterface.supportFragmentManager, "tips_no_permission")
        } else {
            bookMarkPresenter.openItem(value)
        }
    }

    fun itemMoreClick(value: BookMarkItem, index: Int) {
        // The operate menu is offered only for file or folder bookmarks that wrap an item.
        if (value.isType(BookMarkType.folder, BookMarkType.file) && value.item != null) {
            val item = value.item
            itemEventPresenter.showOperateMenu(item, MenuItemClickListener { bean, _, _ -> handleItemAction(value, bean.text) })
        }
    }

    fun handleItemAction(value: BookMarkItem, text: String) {
        if (handleMenuText(value, text)) {
            return
        }
    }

    /**
     * Returns true when the text was handled. The delete entry is caught here before the presenter
     * sees it, and any other text goes to the presenter.
     */
    fun handleMenuText(bookMarkBean: IBookMarkBean, text: String): Boolean {
        if (getString(R.string.delete_common_use) == text) {
            showDeleteDialog(bookMarkBean)
            return true
        } else if (bookMarkPresenter.handleMenuAction(bookMarkBean, text)) {
            return true
        }
        return false
    }

    private fun showDeleteDialog(bean: IBookMarkBean) {
        // If the page is not at least RESUMED, the delete request is dropped and no dialog is
        // shown.
        if (pageInterface.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            SimpleDialogBuilder.builder().message(getString(R.string.sure_remove_book_mark)).positiveText(getString(R.string.delete_common_use)).negativeText(getString(R.string.ask_next)).clickListener(object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // The outcome comes back through onBookMarkRemoved.
                    bookMarkPresenter.unmarkCommonUse(bean.bookMarkType, bean.itemId, bean)
                }
            }).build().show(pageInterface.supportFragmentManager, "bookmark_delete_dialog")
        }
    }


    override fun showLoading() {
        loading.setValue(true)
    }

    override fun hideLoading() {
        loading.setValue(false)
    }

    /**
     * The whole list is sorted again in place, because the update can change an item's position,
     * and then emitted. The flag is not read here.
     */
    override fun onBookMarkUpdated(bookMarkBean: IBookMarkBean, flag: Boolean) {
        val list = bookMarks.getValue()
        if (list != null) {
            Collections.sort(list, BookMarkSort())
            bookMarks.setValue(list)
        }
        when (bookMarkBean) {
            is BookMarkItem -> selectedItem.setValue(bookMarkBean)
            else -> {
            }
        }
    }

    override fun onBookMarkRemoved(bookMarkBean: IBookMarkBean, flag: Boolean) {
        // When the flag is true, the list is left unchanged.
        if (flag) {
            return
        }
        if (bookMarkBean is BookMarkItem) {
            val list = bookMarks.getValue()
            // The list is emitted only if the bookmark was actually in it.
            if (list != null && list.remove(bookMarkBean)) {
                bookMarks.setValue(list)
            }
        }
    }

    /**
     * Swaps the wrapped item and emits only selectedItem. Unlike onItemsUpdated, nothing is
     * persisted and the list itself is not emitted again. Nothing happens if the list is not
     * loaded yet.
     */
    private fun updateBookMarkItem(item: BaseItem) {
        bookMarks.getValue()?.also { bookMarks ->
            findBookMarkItem(item)?.also {
                it.item = item
                selectedItem.setValue(it)
            }
        }

    }

    /**
     * Searches linearly for the first file or folder bookmark whose item equals the given one.
     * Returns null if the list is unset or nothing matches.
     */
    private fun findBookMarkItem(item: BaseItem?): BookMarkItem? {
        return bookMarks.getValue()?.let { list ->
            for (i in list.indices) {
                val bookMark = list[i]
                if (bookMark != null && bookMark.isType(BookMarkType.file, BookMarkType.folder) && bookMark.item == item) {
                    return@let bookMark
                }
            }
            return@let null
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes the result on to the item event presenter and returns whatever that call returns.
        itemEventPresenter.onActivityResult(requestCode, resultCode, data).also { return }
    }
}
