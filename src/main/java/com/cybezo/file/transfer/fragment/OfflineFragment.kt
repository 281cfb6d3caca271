/*
 * Shows offline-download records in one list: records still in progress, held in memory by the
 * offline helper, then a divider, a title and the completed records read from the database. The
 * adapter keeps pending and completed records in two backing lists and rebuilds its displayed
 * items from both on each change. A listener registered in onCreate posts each state change to the
 * UI thread, and on success moves a record from pending to completed. updatePageData loads
 * completed records on a background task, then replaces both lists on the UI thread and ends the
 * loading and refresh states.
 */
package com.cybezo.file.transfer.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.zenverel.core.CoreData
import com.alibaba.android.arouter.launcher.ARouter
import com.cybezo.base.common.Blankpage
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener
import android.graphics.Point
import com.cybezo.base.common.MenuItemBean
import com.cybezo.base.dialog.toast.ToastType
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.EmptyableListDelegationAdapter
import com.cybezo.base.list.DividerElement
import com.cybezo.base.list.DividerElementDelegate
import com.cybezo.base.list.TitleElement
import com.cybezo.base.list.TitleElementDelegate
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.file.R
import com.cybezo.file.folderlist.folderpage.mvp.IJumpPreviewView
import com.cybezo.file.folderlist.folderpage.mvp.JumpPreviewPresenter
import com.cybezo.file.transfer.delegate.OfflineRecordDelegate
import com.cybezo.file.transfer.delegate.SucceedOfflineRecordDelegate
import com.cybezo.io.offline.OfflineHelper
import com.cybezo.io.offline.SimpleOfflineListener
import com.cybezo.model.coredata.NewOfflineItemService
import com.cybezo.model.coredata.NewOfflineRecordService
import com.cybezo.model.item.FileItem
import com.cybezo.model.sort.Sort
import com.cybezo.model.transfer.NewOfflineRecord
import com.cybezo.model.transfer.OfflineState
import com.cybezo.service.preview.IPreviewService
import com.cybezo.widget.Utils
import com.cybezo.widget.view.CustomRefreshLayout
import com.cybezo.widget.view.PageContainer
import java.io.Serializable
import taskpoll.execute.TaskBuilder
import taskpoll.execute.process.BaseProcessable
import taskpoll.execute.process.ProcessParam

class OfflineFragment : BaseFragment(), IJumpPreviewView {

    protected lateinit var recyclerView: RecyclerView
    lateinit var pageContainer: PageContainer
    protected lateinit var refreshLayout: CustomRefreshLayout
    protected lateinit var offlineRecordAdapter: OfflineAdapter
    private lateinit var mJumpPreviewPresenter: JumpPreviewPresenter


    /**
     * Callers change only the backing lists and each change rebuilds the displayed items;
     * updateRecord alone edits the displayed items in place.
     */
    class OfflineAdapter(context: Context) : EmptyableListDelegationAdapter<Serializable>() {
        private val pendingRecords = ArrayList<NewOfflineRecord>()
        /**
         * A transparent gap 10 dp tall, shown whenever at least one list has records.
         */
        private val dividerElement = DividerElement(Utils.dpToPx(context, 10f), ContextCompat.getColor(context, R.color.transparent), ContextCompat.getColor(context, R.color.transparent), false)
        /**
         * A header with the has_completed text, shown only above a non-empty completed section.
         */
        private val titleElement = TitleElement(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.color_2), context.getString(R.string.has_completed), true, SystemHelper.dpToPx(context, 15f))

        private val completedRecords = ArrayList<NewOfflineRecord>()

        /**
         * Copies the given records, so later changes to the caller's list do not reach the
         * adapter.
         */
        fun setPendingRecords(newRecords: List<NewOfflineRecord>) {
            pendingRecords.clear()
            pendingRecords.addAll(newRecords)
            refreshDisplayList()
        }

        fun addPendingRecord(record: NewOfflineRecord) {
            // Membership uses the record's equals, so a record already listed is not added twice;
            // only its row is redrawn.
            if (pendingRecords.contains(record)) {
                // Every pending record is also in items, so this index points at its row.
                notifyItemChanged(items.indexOf(record))
                return
            }
            pendingRecords.add(record)
            refreshDisplayList()
        }
        /**
         * The backing lists are left as they are; only the shown item is replaced. A record that
         * is not shown, such as one not yet added as pending, is ignored.
         */
        fun updateRecord(record:NewOfflineRecord) {
            // Replaces and redraws the row only when the record is shown.
            val indexOf = items.indexOf(record)
            if(indexOf >= 0){
                items[indexOf] = record
                notifyItemChanged(indexOf)
            }

        }

        /**
         * Removal goes by equals. If the record is absent, nothing is removed but the list is
         * still rebuilt.
         */
        fun removePendingRecord(record: NewOfflineRecord) {
            pendingRecords.remove(record)
            refreshDisplayList()
        }

        fun setCompletedRecords(newRecords: List<NewOfflineRecord>) {
            completedRecords.clear()
            completedRecords.addAll(newRecords)
            refreshDisplayList()
        }

        fun addCompletedRecord(record: NewOfflineRecord) {
            // Inserting at the front puts the newest completion at the top of its section, the
            // same descending finishedTime order that onRecordsLoaded uses.
            completedRecords.add(0, record)
            refreshDisplayList()
        }

        fun removeCompletedRecord(record: NewOfflineRecord) {
            completedRecords.remove(record)
            refreshDisplayList()
        }

        // Pending records first, then a divider and the titled section of completed records
        private fun refreshDisplayList() {
            items.clear()
            items.addAll(pendingRecords)

            // With 2 pending and 0 completed, items are [p1, p2, divider]. With 0 pending and 3
            // completed, they are [divider, title, c1, c2, c3]. With both lists empty, items stay
            // empty.
            if (!(pendingRecords.isEmpty() && completedRecords.isEmpty())) {
                items.add(dividerElement)
            }

            if (!completedRecords.isEmpty()) {
                items.add(titleElement)
            }
            items.addAll(completedRecords)
            // A full redraw, because rows may shift when the divider or title appears or
            // disappears.
            notifyDataSetChanged()
        }
    }

    /**
     * Each callback posts its work to the UI thread because the adapter is only touched there.
     * onRecordUpdated adds a record or redraws it; the progress and state callbacks only redraw
     * rows already shown.
     */
    private val offlineListener = object : SimpleOfflineListener() {
        override fun onRecordUpdated(record: NewOfflineRecord) {
            runOnUiThread { offlineRecordAdapter.addPendingRecord(record) }
        }

        override fun onReadyForOffline(record: NewOfflineRecord) {
            runOnUiThread { offlineRecordAdapter.updateRecord(record) }
        }

        override fun onPreviewGenerating(record: NewOfflineRecord) {
            runOnUiThread { offlineRecordAdapter.updateRecord(record) }
        }

        override fun onFailed(record: NewOfflineRecord, e: Exception) {
            runOnUiThread { offlineRecordAdapter.updateRecord(record) }
        }

        override fun onDownloadProgress(record: NewOfflineRecord) {
            runOnUiThread { offlineRecordAdapter.updateRecord(record) }
        }

        override fun onEncryptProgress(record: NewOfflineRecord) {
            runOnUiThread { offlineRecordAdapter.updateRecord(record) }
        }

        override fun onSucceed(record: NewOfflineRecord) {
            runOnUiThread {
                // Removing first and then inserting at the top of the completed section moves the
                // row between sections; each call rebuilds the list.
                offlineRecordAdapter.removePendingRecord(record)
                offlineRecordAdapter.addCompletedRecord(record)
            }
        }

        override fun onCanceled(record: NewOfflineRecord) {
            // A canceled record leaves the list and is not added to the completed section.
            runOnUiThread { offlineRecordAdapter.removePendingRecord(record) }
        }

        override fun onPaused(record: NewOfflineRecord) {
            runOnUiThread { offlineRecordAdapter.updateRecord(record) }
        }

        override fun onWaitForNet(record: NewOfflineRecord) {
            runOnUiThread { offlineRecordAdapter.updateRecord(record) }
        }
    }


    /**
     * Orders pending records by addedTime, the value getTime returns, ascending, so the earliest
     * added shows first.
     */
    private val sort = object : Sort<NewOfflineRecord>() {
        override fun compare(lhs: NewOfflineRecord, rhs: NewOfflineRecord): Int {
            return compareTime(lhs, rhs, Sort.Order.asc)
        }

        override fun getTime(record: NewOfflineRecord): Long {
            return record.addedTime
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mJumpPreviewPresenter = JumpPreviewPresenter(this as BasePageInterface, this)
        // Registered under pageTitle, the same key that onDestroy uses to remove it.
        OfflineHelper.INSTANCE.addListener(pageTitle, offlineListener)
    }

    override fun getPageTitle(): String {
        // Class.toString gives "class " plus the qualified name, e.g. "class
        // com.cybezo.file.transfer.fragment.OfflineFragment", the same for every instance.
        return OfflineFragment::class.java.toString()
    }

    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // Inflated without a parent and returned as the page's content view.
        val rootView = inflater.inflate(R.layout.layout_transport, null)
        recyclerView = rootView.findViewById(R.id.recycler_view) as RecyclerView
        pageContainer = rootView.findViewById(R.id.page_content) as PageContainer
        refreshLayout = rootView.findViewById(R.id.refresh_layout) as CustomRefreshLayout
        offlineRecordAdapter = OfflineAdapter(context!!)
        val offlineDelegate = OfflineRecordDelegate(context)
        // Pending rows take clicks but do nothing with them.
        offlineDelegate.setOnItemClickListener(ItemClickListener<NewOfflineRecord> { _, _, _ -> })
        val succeedDelegate = SucceedOfflineRecordDelegate(context!!)
        succeedDelegate.setOnSwipeMenuClickListener(object : OnSwipeMenuClickListener<NewOfflineRecord> {
            override fun onMenuClick(element: NewOfflineRecord?, v: View?, bean: MenuItemBean?, position: Int, absPoint: Point?) {
                // The menu item is matched by its text against the delete_record string; any other
                // item is ignored.
                if (getString(R.string.delete_record) == bean?.text) {
                    val dao = CoreData.getInstance().getDao(NewOfflineRecord::class.java)
                    // The database row is deleted by the record's index before the row leaves the
                    // list.
                    dao.deleteByKey(element!!.index)
                    offlineRecordAdapter.removeCompletedRecord(element)
                }
            }
        })
        succeedDelegate.setOnItemClickListener(object : ItemClickListener<NewOfflineRecord> {
            override fun onItemClick(view: View?, element: NewOfflineRecord, position: Int) {
                val instance = NewOfflineItemService.instance()
                // Availability is checked by fileId, while the preview is requested by the id of
                // the record's fileItem.
                if (instance.isItemOffline(element.fileId)) {
                    mJumpPreviewPresenter.previewById(element.fileItem.id)
                } else
                    baseActivity!!.showToast(getString(R.string.there_is_no_offline_file), ToastType.info)
            }
        })
        // Registers the row types for pending records, the divider, the title and completed
        // records.
        offlineRecordAdapter.addDelegate(offlineDelegate)
        offlineRecordAdapter.addDelegate(DividerElementDelegate(context!!))
        offlineRecordAdapter.addDelegate(TitleElementDelegate(context!!))
        offlineRecordAdapter.addDelegate(succeedDelegate)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = offlineRecordAdapter
        recyclerView.addItemDecoration(ListDividerItemDecoration(context))
        // Zero change duration stops the frequent notifyItemChanged calls from progress updates
        // from cross-fading the rows.
        recyclerView.itemAnimator?.changeDuration = 0
        pageContainer.bindAdapter(offlineRecordAdapter)
        // The page container is bound to the adapter, and this blank page is the one shown when
        // there are no records.
        pageContainer.setEmptyPage(Blankpage.create(activity, R.drawable.vector_blank_default, getString(R.string.no_record)))
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            // Pull-to-refresh reloads both sections; finishRefresh is called when the reload
            // completes.
            override fun onRefresh() {
                updatePageData()
            }
        })
        return rootView
    }

    override fun onLoadData(isAfterAnim: Boolean, savedInstanceState: Bundle?) {
        super.onLoadData(isAfterAnim, savedInstanceState)
        // Loads only on the call made after the enter animation. Loading stays on until
        // onRecordsLoaded turns it off.
        if (isAfterAnim) {
            pageContainer.setIsLoading(true)
            pageContainer.setIsEmpty(false)
            updatePageData()
        }
    }

    override fun showPreviewItem(fileItem: FileItem) {
        (ARouter.getInstance().build("/preview/service/PreviewService").navigation() as IPreviewService)
                .previewFile(baseActivity!!, fileItem, false, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters with the same key as onCreate, so later callbacks no longer reach this
        // page's adapter.
        OfflineHelper.INSTANCE.removeListener(pageTitle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected fun updatePageData() {
        // process runs as a TaskBuilder task. onResult hands the result to onRecordsLoaded, which
        // posts the adapter updates to the UI thread.
        TaskBuilder.getInstance().execute(object : BaseProcessable<List<NewOfflineRecord>>() {
            override fun process(param: ProcessParam?): List<NewOfflineRecord> {
                return loadOfflineRecords(param)
            }

            private fun loadOfflineRecords(processParam: ProcessParam?): List<NewOfflineRecord> {
                val records = NewOfflineRecordService.instance().queryAll()
                if (records != null) {
                    val iterator = records.iterator()
                    while (iterator.hasNext()) {
                        val record = iterator.next()
                        // Keeps only succeeded records, because pending ones come from
                        // OfflineHelper instead of the database.
                        if (!OfflineState.isSucceed(record.state)) {
                            iterator.remove()
                        }
                    }
                }
                // A null query result becomes an empty list, so the completed section is cleared
                // rather than left unchanged.
                return records ?: ArrayList()
            }
            override fun onResult(processParam: ProcessParam?, result: List<NewOfflineRecord>) {
                onRecordsLoaded(processParam, result)
            }
            private fun onRecordsLoaded(processParam: ProcessParam?,offlineFromDb: List<NewOfflineRecord>) {
                runOnUiThread {
                    val list= OfflineHelper.INSTANCE.records
                    // Sorts the helper's list in place. setPendingRecords then copies the sorted
                    // order.
                    list.sortWith(sort)
                    // Completed records are sorted by descending finishedTime, so times 100, 300,
                    // 200 show as 300, 200, 100. A pair of equal records compares as 0.
                    offlineRecordAdapter.setPendingRecords(list)
                    // Most recently finished records first
                    offlineRecordAdapter.setCompletedRecords(offlineFromDb.sortedWith(Comparator<NewOfflineRecord> { s, t -> (when (s) { t -> 0
                    else ->{ t.finishedTime.compareTo(s.finishedTime) } })}))
                    // Refresh and loading end only after both sections have been replaced.
                    refreshLayout.finishRefresh()
                    pageContainer.setIsLoading(false)
                }
            }
        })
    }
}
