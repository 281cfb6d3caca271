/*
 * Keeps the state of one archive being browsed. It fetches directory listings page by page and
 * decides whether unzipping may start. Callers set `fileItem`, `fileVersion` and `reviewId`, then
 * call `loadPage` or `loadPageAt`. `fetchPage` answers from `responseCache` or requests the page,
 * caches it, and publishes it on `pageData`, which `observePageData` filters per directory.
 * `cachePage` also raises `tooManyItems`, which `startUnzip` checks after encryption and download
 * permission before launching `UnzipActivity`.
 */
package com.cybezo.file.preview.zip

import android.app.Application
import android.arch.lifecycle.LifecycleOwner
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.util.SparseArray
import com.cybezo.api.ZipFileApi
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.base.dialog.SimpleDialogBuilder
import com.cybezo.base.framework.mvvm.BaseViewModel
import com.cybezo.file.R
import com.cybezo.model.DataTypes
import com.cybezo.model.item.FileItem
import com.cybezo.model.zip.ZipInnerItem
import com.cybezo.net.NetUtils
import com.cybezo.net.scene.NetEngine
import com.cybezo.service.permission.PermissionsManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import rxdata.RxData

class ZipFileViewModel(application: Application) : BaseViewModel(application) {
    var fileItem: FileItem? = null
    var fileVersion: DataTypes.FileVersion? = null
    var reviewId: Long = 0
    var reachedEnd = false
    /**
     * This class only ever sets it to true, once any cached page reports a total above 1000.
     */
    var tooManyItems = false

    /**
     * One stream carries pages for every directory; observers tell them apart by `dirItem`.
     */
    var pageData: RxData<ZipChildrenResponse> = RxData<ZipChildrenResponse>()
    /**
     * Maps a directory key from `cacheKey` to its pages indexed by page number; entries are added
     * and never removed here.
     */
    var responseCache: MutableMap<String, SparseArray<DataTypes.ZipFileListResponse>> = LinkedHashMap()

    fun getDisplayName(): String {
        // A version's name wins over the file's name, and the result is empty when both are
        // missing.
        return fileVersion?.name ?: fileItem?.name ?: ""
    }

    fun canUnzipAll(): Boolean {
        // Unzipping everything is offered only for the current file (no version), outside a
        // review, and without share link credentials.
        return fileVersion == null && reviewId <= 0 && !NetUtils.hasShareLinkCredentials()
    }

    fun canUnzipFile(): Boolean {
        return PermissionsManager.canDownload(fileItem?.parsePermissions()) && fileItem?.is_encrypted != true
    }

    class ZipChildrenResponse(
            val dirItem: ZipInnerItem?,
            val response: DataTypes.ZipFileListResponse
    )

    fun observePageData(item: ZipInnerItem?, owner: LifecycleOwner): Observable<RxData.DataWrap<ZipChildrenResponse>> {
        // Only non-empty pages that belong to the requested directory pass
        return pageData.observe(owner)
                .subscribeOn(Schedulers.io())
                .filter(Predicate<RxData.DataWrap<ZipChildrenResponse>> { !it.isEmpty() && it.get().dirItem == item })
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadPage(item: ZipInnerItem?) {
        fetchPage(item, 1)
    }

    fun loadPageAt(item: ZipInnerItem?, pageNumber: Int) {
        fetchPage(item, pageNumber)
    }

    private fun fetchPage(item: ZipInnerItem?, pageNumber: Int) {
        val cached = getCachedPage(item, pageNumber)
        if (cached != null) {
            pageData.setValue(ZipChildrenResponse(item, cached))
        } else {
            // Missing ids are sent as 0, and the root is requested with inner id 0.
            NetEngine.request(ZipFileApi.fetchFileList(fileItem?.id ?: 0L, fileVersion?.id ?: 0L, reviewId,
                    item?.inner_id ?: 0L, pageNumber, 2)).observe().subscribe(Consumer<DataTypes.ZipFileListResponse> {
                // The page is cached before it is published, so reloading the same page is served
                // from memory.
                cachePage(item, pageNumber, it)
                pageData.setValue(ZipChildrenResponse(item, it))
            })
        }
    }

    // The archive root is keyed by the archive's file id, sub directories by their inner id
    private fun cacheKey(item: ZipInnerItem?): String {
        // For example, a root whose archive has id 42 gives "first_screen_42", and a folder with
        // inner id 7 gives "screen_7".
        return if (item == null) "first_screen_" + fileItem?.id
        else "screen_" + item.inner_id
    }

    private fun getCachedPage(item: ZipInnerItem?, pageNumber: Int): DataTypes.ZipFileListResponse? {
        return responseCache[cacheKey(item)]?.get(pageNumber)
    }

    fun cachePage(item: ZipInnerItem?, pageNumber: Int, response: DataTypes.ZipFileListResponse) {
        // A response for a different page is dropped entirely. For example, asking for page 3 and
        // getting `page_number` 2 caches nothing and leaves `tooManyItems` unchanged.
        if (pageNumber != response.page_number) return
        // Archives with more than 1000 entries are refused when unzipping
        if (response.total_count > 1000) {
            tooManyItems = true
        }
        val key = cacheKey(item)
        var pages: SparseArray<DataTypes.ZipFileListResponse>? = responseCache[key]
        if (pages == null) {
            pages = SparseArray<DataTypes.ZipFileListResponse>()
            responseCache[key] = pages
        }
        // A later response for the same page replaces the earlier one.
        pages.put(response.page_number, response)
    }

    fun handleUnzipAllMenu(activity: FragmentActivity, fileItem: FileItem, menuText: String): Boolean {
        if (!canUnzipAll()) return false
        // The menu is matched by its localized label text.
        if (menuText == getString2(R.string.unzip_all)) {
            startUnzip(activity, null)
            return true
        }
        return false
    }

    fun handleUnzipMenu(activity: FragmentActivity, item: ZipInnerItem, menuText: String): Boolean {
        if (menuText == getString2(R.string.unzip)) {
            startUnzip(activity, item)
            return true
        }
        return false
    }

    private fun startUnzip(activity: FragmentActivity, item: ZipInnerItem?) {
        // The checks run in order, and the first one that fails shows its dialog and returns
        // without starting the unzip.
        when {
            fileItem?.is_encrypted == true -> {
                SimpleDialogBuilder.builder()
                        .message(getString2(R.string.unzip_tip_encrypted))
                        .positiveText(getString2(R.string.know))
                        .build()
                        .show(activity.supportFragmentManager, "dialog_unzip")
                return
            }
            !PermissionsManager.canDownload(fileItem?.parsePermissions()) -> {
                SimpleDialogBuilder.builder()
                        .message(getString2(R.string.unzip_tip_download))
                        .positiveText(getString2(R.string.know))
                        .build()
                        .show(activity.supportFragmentManager, "dialog_unzip")
                return
            }
            tooManyItems -> {
                SimpleDialogBuilder.builder()
                        .message(getString2(R.string.unzip_tip_count_more_than_1000))
                        .positiveText(getString2(R.string.know))
                        .build()
                        .show(activity.supportFragmentManager, "dialog_unzip")
                return
            }
        }
        val intent = Intent(activity, UnzipActivity::class.java)
        intent.putExtra("item", fileItem)
        // `handleUnzipAllMenu` passes null, so only a single-entry unzip carries this extra.
        if (item != null) {
            intent.putExtra("zip_inner_item", item)
        }
        activity.startActivity(intent)
        CybezoAnimationUtils.transitionBottomIn(activity)
    }
}
