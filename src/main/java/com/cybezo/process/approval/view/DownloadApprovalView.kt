/*
 * Shows the download files of an approval as a section of a mixed list, backed by an
 * ApprovalFilePresenter whose items list is read directly for both the count and the rows. The
 * presenter is built from the context, which must be a BasePageInterface or the cast fails at
 * construction. The init block then registers the row delegates and gives the presenter the
 * repository's download model before any load. loadData asks the presenter for the process's
 * items, and each load callback just redraws the section.
 */
package com.cybezo.process.approval.view

import android.content.Context
import android.view.View
import com.cybezo.base.framework.BaseMixedListDataView
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.list.TitleElementDelegate
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.file.folderlist.adapters.element.ExpandElement
import com.cybezo.file.folderlist.adapters.element.ExpandElementDelegate
import com.cybezo.process.approval.delegate.ApprovalItemDelegate
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.model.IApprovalFileModel
import com.cybezo.process.approval.presenter.ApprovalFilePresenter
import java.io.Serializable

class DownloadApprovalView(private val context: Context, private val modelRepository: ApprovalModelRepository) : BaseMixedListDataView(), IApprovalFileView {

    companion object {
        val TAG = DownloadApprovalView::class.java.simpleName
    }


    private var presenter: ApprovalFilePresenter = ApprovalFilePresenter(context as BasePageInterface, this)


    init {
        createDelegates(delegates)
        presenter.model = modelRepository.getDownloadFileModel()
    }

    override fun createDelegates(adapterDelegates: MutableList<ListAdapterDelegate<*>>) {
        // Item rows get the repository's review id, and their clicks go to
        // DownloadApprovalItemClickListener with this view.
        adapterDelegates.add(ApprovalItemDelegate(context, modelRepository.getReviewId()).apply { setOnItemClickListener(DownloadApprovalItemClickListener(this@DownloadApprovalView)) })
        adapterDelegates.add(object : ExpandElementDelegate(context) {
            override fun onItemClick(view: View?, element: ExpandElement?, position: Int) {
                // The expand row toggles: an expanded element collapses the list and a collapsed
                // one expands it, both through the presenter.
                if (element!!.expand) {
                    presenter.collapse()
                } else {
                    presenter.expand()
                }
            }
        })
        adapterDelegates.add(TitleElementDelegate(context))
    }

    override fun getItemCount(): Int {
        return presenter.items.size
    }

    override fun getItem(position: Int): Any {
        return presenter.items[position]
    }

    override fun onItemsLoaded(items: List<Serializable>) {
        // The presenter's items are the loaded rows; redrawing them ends this section's loading.
        notifyDataChanged()
    }

    override fun onLoadSuccess() {
        notifyDataChanged()
    }

    override fun onLoadFailed() {
        notifyDataChanged()
    }

    override fun loadData() {
        presenter.getItems(modelRepository.getProcessId())
    }
}
