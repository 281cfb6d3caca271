/*
 * Keeps an upload screen's list in step with the upload engine: in-progress records, a divider,
 * then completed records under a title. On construction it reads succeeded records from the record
 * store on an io thread, then on the main thread takes the live queue from UploadHelper and
 * publishes the combined list. A listener registered under TAG keeps DataHolder current:
 * additions, successes and removals rebuild the list and fire recordsData, while progress-type
 * events only patch a record already shown and push it through recordUpdate. onCleared unregisters
 * that listener.
 */
package com.cybezo.file.transfer.upload

import com.alibaba.android.arouter.launcher.ARouter
import com.cybezo.service.preview.IPreviewService
import android.content.Context
import android.support.v4.content.ContextCompat
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.mvvm.PageViewModel
import com.cybezo.base.list.DividerElement
import com.cybezo.base.list.TitleElement
import com.cybezo.ext.SimpleObserver
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.file.R
import com.cybezo.file.folderlist.folderpage.mvp.IJumpPreviewView
import com.cybezo.file.folderlist.folderpage.mvp.JumpPreviewPresenter
import com.cybezo.io.upload.UploadHelper
import com.cybezo.io.upload.UploadListener
import com.cybezo.model.coredata.UploadRecordService
import com.cybezo.model.item.FileItem
import com.cybezo.model.sort.UploadFileSort
import com.cybezo.model.transfer.NewUploadRecord
import com.cybezo.widget.Utils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rxdata.RxData
import java.io.Serializable

class UploadViewModel(pageInterface: BasePageInterface) : PageViewModel(pageInterface), IJumpPreviewView {
    /**
     * The `!!` throws a NullPointerException at construction if the page has no context.
     */
    val dataHolder = DataHolder(context!!)
    /**
     * Receives the holder's own displayItems instance, so later in-place rebuilds are announced
     * with notifyChanged rather than a new value.
     */
    val recordsData = RxData<List<Serializable>>()
    val loadingState = RxData<Boolean>(true)
    /**
     * Carries a single record changed in place, so a row can refresh without the whole list being
     * rebuilt.
     */
    val recordUpdate = RxData<NewUploadRecord>()
    private val uploadListener = object : UploadListener {

        override fun onRecordAdded(record: NewUploadRecord) {
            dataHolder.addUploading(record)
            recordsData.notifyChanged()
        }

        override fun onRecordFailed(record: NewUploadRecord, e: java.lang.Exception) {
            // Only records already present in the display list are pushed; unknown records are
            // ignored.
            if (dataHolder.updateDisplayed(record)) {
                recordUpdate.setValue(record)
            }
        }

        override fun onRecordProgress(record: NewUploadRecord) {
            if (dataHolder.updateDisplayed(record)) {
                recordUpdate.setValue(record)
            }
        }

        override fun onRecordStateChanged(record: NewUploadRecord) {
            if (dataHolder.updateDisplayed(record)) {
                recordUpdate.setValue(record)
            }
        }

        override fun onRecordSucceed(record: NewUploadRecord) {
            // Moves the record from uploading to the head of completed, matching the newest-first
            // order refresh produces.
            dataHolder.removeUploading(record)
            dataHolder.addCompleted(record)
            recordsData.notifyChanged()
        }

        override fun onRecordUpdated(record: NewUploadRecord) {
            if (dataHolder.updateDisplayed(record)) {
                recordUpdate.setValue(record)
            }
        }

        // Only the uploading list is touched; completed entries leave through removeRecord.
        override fun onRecordRemoved(record: NewUploadRecord) {
            dataHolder.removeUploading(record)
            recordsData.notifyChanged()
        }
    }
    val jumpPreviewPresenter: JumpPreviewPresenter

    init {
        loadingState.setValue(true)
        refresh()
        jumpPreviewPresenter = JumpPreviewPresenter(pageInterface, this)
        UploadHelper.INSTANCE.addListener(TAG, uploadListener)
    }

    override fun onCleared() {
        super.onCleared()
        UploadHelper.INSTANCE.removeListener(TAG)
    }

    fun refresh() {
        Observable.create(object : ObservableOnSubscribe<Boolean> {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                val queryAll = UploadRecordService.instance().queryAll()
                // A null result leaves the completed list as it was, but onNext still fires below
                // so the queue loads and loading ends.
                queryAll?.let {
                    val mutableList = it.filter { it.isSucceed }.toMutableList()
                    // Descending by file id, e.g. ids 3, 7, 5 become 7, 5, 3.
                    mutableList.sortWith(Comparator { first, second -> second.fileItem.id.compareTo(first.fileItem.id) })
                    // Posted to the main thread so DataHolder is only changed there; it is queued
                    // before onNext is emitted.
                    AndroidSchedulers.mainThread().scheduleDirect { dataHolder.replaceCompleted(mutableList) }
                }
                emitter.onNext(true)
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleObserver<Boolean>() {
                    override fun onNext(t: Boolean) {
                        applyQueue(t)
                    }

                    fun applyQueue(t: Boolean) {
                        val queue = UploadHelper.INSTANCE.records
                        // Sorts, in place, whatever list UploadHelper's records returns.
                        queue.sortWith(UploadFileSort())
                        dataHolder.replaceUploading(queue)
                        // Publishes the live list instance, which later mutations reuse.
                        recordsData.setValue(dataHolder.getItems())
                        loadingState.setValue(false)
                    }
                })

    }

    fun jumpPreview(item: NewUploadRecord) {
        // Hands the id to the presenter; showPreviewItem is the IJumpPreviewView callback that
        // opens the preview.
        jumpPreviewPresenter.previewById(item.fileItem.id)
    }

    /**
     * The preview service is looked up by its ARouter path and cast; the cast throws if navigation
     * returns another type or null.
     */
    override fun showPreviewItem(item: FileItem) {
        (ARouter.getInstance().build("/preview/service/PreviewService").navigation() as IPreviewService)
                .previewFile(pageInterface.baseActivity, item, false, null)
    }

    /**
     * Only the completed list is changed; in-progress uploads are untouched.
     */
    fun removeRecord(item: NewUploadRecord) {
        dataHolder.removeCompleted(item)
        recordsData.notifyChanged()
    }

    /**
     * Holds the uploading and completed record lists and derives displayItems from them; every
     * mutation except updateDisplayed rebuilds displayItems.
     */
    class DataHolder(context: Context) {

        private val uploadingRecords = ArrayList<NewUploadRecord>()

        /**
         * A 10dp transparent gap separating the two sections.
         */
        private val gapElement = DividerElement(Utils.dpToPx(context, 10f), ContextCompat.getColor(context, R.color.transparent),
                ContextCompat.getColor(context, R.color.transparent), false)

        private val titleElement = run {
            val titleColor = ContextCompat.getColor(context, R.color.white)
            val textColor = ContextCompat.getColor(context, R.color.color_2)
            TitleElement(titleColor, textColor, context.getString(R.string.has_completed), true, SystemHelper.dpToPx(context, 15f))
        }

        private val completedRecords = ArrayList<NewUploadRecord>()
        private val displayItems = ArrayList<Serializable>()


        fun replaceUploading(newRecords: List<NewUploadRecord>) {
            uploadingRecords.clear()
            uploadingRecords.addAll(newRecords)
            rebuildItems()
        }

        fun addUploading(record: NewUploadRecord) {
            // Duplicates, judged by equals, are ignored so a record never shows twice.
            if (uploadingRecords.contains(record)) return
            uploadingRecords.add(record)
            rebuildItems()
        }

        fun updateDisplayed(record: NewUploadRecord): Boolean {
            // indexOf compares by equals; the slot is overwritten with the newer instance without
            // a rebuild, since positions do not change.
            val index = displayItems.indexOf(record)
            if (index >= 0) {
                displayItems[index] = record
                return true
            }
            return false
        }

        fun removeUploading(record: NewUploadRecord): Boolean {
            // The list is rebuilt even when nothing was removed; the Boolean reports whether the
            // record was found.
            val remove = uploadingRecords.remove(record)
            rebuildItems()
            return remove
        }

        fun replaceCompleted(newRecords: List<NewUploadRecord>) {
            completedRecords.clear()
            completedRecords.addAll(newRecords)
            rebuildItems()
        }

        fun addCompleted(record: NewUploadRecord) {
            // Inserted at index 0 so the latest completion shows first.
            completedRecords.add(0, record)
            rebuildItems()
        }

        fun removeCompleted(record: NewUploadRecord): Boolean {
            val remove = completedRecords.remove(record)
            rebuildItems()
            return remove
        }

        fun getItems(): ArrayList<Serializable> {
            return displayItems
        }

        // uploading records, a divider, then the "completed" title with the completed records
        private fun rebuildItems() {
            displayItems.clear()
            displayItems.addAll(uploadingRecords)
            // Worked cases: 2 uploading and none completed give [u1, u2, gap]; none uploading and
            // 3 completed give [gap, title, c1, c2, c3]; both empty give [].
            if (uploadingRecords.isNotEmpty() || completedRecords.isNotEmpty()) {
                displayItems.add(gapElement)
            }
            if (completedRecords.isNotEmpty()) {
                displayItems.add(titleElement)
            }
            displayItems.addAll(completedRecords)
        }
    }

    companion object {
        /**
         * Key under which the listener is added to and removed from UploadHelper.
         */
        const val TAG = "UploadViewModel"
    }
}
