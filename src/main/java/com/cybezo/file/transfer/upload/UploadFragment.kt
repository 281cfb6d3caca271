/*
 * Builds the upload tab and keeps it in step with UploadViewModel. createContentView registers
 * four row delegates on one adapter, binds the adapter to the page container along with an empty
 * page, and wires pull-to-refresh to the model. Three streams from the model drive it on the main
 * thread. The whole record list replaces the adapter's items, a single changed record redraws only
 * its row, and the loading flag sets the container's loading state and ends a pull refresh.
 * Finished rows open the uploaded file in preview or, from their swipe menu, delete their record
 * from storage and from the model.
 */
package com.cybezo.file.transfer.upload

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Point
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.cybezo.base.common.Blankpage
import com.cybezo.base.common.MenuItemBean
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.framework.EmptyableListDelegationAdapter
import com.cybezo.base.framework.mvvm.PageViewModelFactory
import com.cybezo.base.list.DividerElementDelegate
import com.cybezo.base.list.TitleElementDelegate
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.file.R
import com.cybezo.file.transfer.delegate.SucceedUploadRecordDelegate
import com.cybezo.file.transfer.delegate.UploadRecordDelegate
import com.cybezo.model.transfer.NewUploadRecord
import com.cybezo.widget.view.CustomRefreshLayout
import com.cybezo.widget.view.PageContainer
import com.zenverel.core.CoreData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.io.Serializable

/**
 * The upload tab of the transfer list: uploads still running (pause, resume, retry) and, under
 * them, the finished ones, which open in preview and can be deleted from the list. The records
 * and their changes come from UploadViewModel.
 */
class UploadFragment : BaseFragment() {
    /**
     * Set in createContentView; reading these before it runs throws.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var pageContainer: PageContainer
    private lateinit var refreshLayout: CustomRefreshLayout
    private val adapter = EmptyableListDelegationAdapter<Serializable>()
    private lateinit var viewModel: UploadViewModel

    override fun getPageTitle(): String {
        return UploadFragment::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The model is scoped to this fragment; activity!! throws if the fragment is not attached
        // yet.
        viewModel = ViewModelProviders.of(this, PageViewModelFactory.create(this, null, activity!!.application))
                .get(UploadViewModel::class.java)
    }

    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.layout_transport, null)
        recyclerView = rootView.findViewById(R.id.recycler_view) as RecyclerView
        pageContainer = rootView.findViewById(R.id.page_content) as PageContainer
        refreshLayout = rootView.findViewById(R.id.refresh_layout) as CustomRefreshLayout

        val succeedDelegate = SucceedUploadRecordDelegate(context!!)
        // A finished record without a fileItem has nothing to preview, so the tap is ignored.
        succeedDelegate.setOnItemClickListener(ItemClickListener<NewUploadRecord> { _, record, _ ->
            // The uploaded file opens in preview.
            if (record.fileItem != null) {
                viewModel.jumpPreview(record)
            }
        })
        succeedDelegate.setOnSwipeMenuClickListener(object : OnSwipeMenuClickListener<NewUploadRecord> {
            override fun onMenuClick(record: NewUploadRecord, v: View?, bean: MenuItemBean?, position: Int, absPoint: Point?) {
                // The menu item is matched by its text, the delete_record string that the swipe
                // menu of SucceedTransportItemDelegate offers.
                if (getString(R.string.delete_record) == bean?.text) {
                    // The stored row goes first, so a refresh doesn't bring the record back.
                    CoreData.getInstance().getDao(NewUploadRecord::class.java).deleteByKeyAsync(record.index)
                    // Takes the record out of the model's list as well as out of storage.
                    viewModel.removeRecord(record)
                }
            }
        })
        // Registers one delegate each for unfinished records, dividers, section titles and
        // finished records.
        adapter.addDelegate(UploadRecordDelegate(context!!))
        adapter.addDelegate(DividerElementDelegate(context!!))
        adapter.addDelegate(TitleElementDelegate(context!!))
        adapter.addDelegate(succeedDelegate)

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(ListDividerItemDecoration(context))
        // Progress redraws a row often; without a change animation it doesn't flicker.
        recyclerView.itemAnimator?.changeDuration = 0
        pageContainer.bindAdapter(adapter)
        pageContainer.setEmptyPage(Blankpage.create(activity, R.drawable.vector_blank_default, getString(R.string.no_record)))
        // A pull asks the model to reload; the loading stream below ends the pull once loading
        // stops.
        refreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { viewModel.refresh() })

        viewModel.recordsData.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            // The model keeps mutating the same list; setting it again redraws the whole list.
            adapter.setItems(it.get())
        })
        viewModel.recordUpdate.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            // indexOf compares with equals, so a record that is not currently in the list is
            // ignored.
            val record = it.get()
            val index = adapter.items.indexOf(record)
            if (index >= 0) {
                adapter.notifyItemChanged(index)
            }
        })
        viewModel.loadingState.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            // A null flag counts as not loading.
            val loading = it.get() == true
            pageContainer.setIsLoading(loading)
            if (!loading) {
                refreshLayout.finishRefresh()
            }
        })
        return rootView
    }
}
