/*
 * Lists the files of a copy or move approval as one section of a mixed list, with isCopy choosing
 * which repository model feeds ApprovalFilePresenter. The context must also implement
 * BasePageInterface. Construction builds the presenter, then the delegates, then assigns the
 * model, and loadData should only run after that. An expand row toggles the presenter between
 * expanded and collapsed. Each load callback redraws the section from the presenter's items.
 */
package com.cybezo.process.approval.view

import android.content.Context
import android.view.View
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.BaseMixedListDataView
import com.cybezo.base.list.TitleElementDelegate
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.file.folderlist.adapters.element.ExpandElement
import com.cybezo.file.folderlist.adapters.element.ExpandElementDelegate
import com.cybezo.process.approval.delegate.ApprovalItemDelegate
import com.cybezo.process.approval.delegate.CopyMovePathDelegate
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.presenter.ApprovalFilePresenter
import java.io.Serializable

/**
 * isCopy selects both the data model and the variant shown by CopyMovePathDelegate.
 */
class CopyMoveApprovalView(private val context: Context, private val modelRepository: ApprovalModelRepository, private val isCopy: Boolean) : BaseMixedListDataView(), IApprovalFileView {
    override fun getItemCount(): Int = filePresenter.items.size

    override fun getItem(position: Int): Any {
        return filePresenter.items.get(position)
    }

    /**
     * Set in init before createDelegates runs, so the expand listener always finds it assigned.
     */
    private var filePresenter: ApprovalFilePresenter

    init {
        // A context that does not implement BasePageInterface makes this cast throw
        // ClassCastException during construction.
        filePresenter = ApprovalFilePresenter(context as BasePageInterface, this@CopyMoveApprovalView)
        createDelegates(delegates)
        // For example, isCopy = true binds getCopyModel(), and false binds getMoveModel(); this
        // must happen before loadData.
        if (isCopy) {
            filePresenter.model = modelRepository.getCopyModel()
        } else {
            filePresenter.model = modelRepository.getMoveModel()
        }
    }

    override fun loadData() {
        filePresenter.getItems(modelRepository.getProcessId())
    }

    override fun createDelegates(adapterDelegates: MutableList<ListAdapterDelegate<*>>) {
        // The process id is read once here, so the item delegate keeps the id the repository held
        // at construction.
        val itemDelegate = ApprovalItemDelegate(context, modelRepository.getProcessId())
        itemDelegate.setOnItemClickListener(CopyMoveApprovalClickListener(this))
        adapterDelegates.add(itemDelegate)
        adapterDelegates.add(object : ExpandElementDelegate(context) {
            override fun onItemClick(view: View?, expandChild: ExpandElement?, position: Int) {
                // expandChild!! throws if the delegate passes null; an expanded row collapses, and
                // a collapsed one expands.
                if (expandChild!!.expand) {
                    filePresenter.collapse()
                } else {
                    filePresenter.expand()
                }

            }

        })
        adapterDelegates.add(CopyMovePathDelegate(context, isCopy))
        adapterDelegates.add(TitleElementDelegate(context))
    }

    /**
     * The presenter's items are the loaded rows; redrawing them ends this section's loading.
     */
    override fun onItemsLoaded(items: List<Serializable>) {
        // The items argument is not consulted; the redraw reads filePresenter.items through
        // getItem and getItemCount.
        this.notifyDataChanged()
    }

    override fun onLoadSuccess() {
        this.notifyDataChanged()
    }

    override fun onLoadFailed() {
        // A failed load also redraws, showing whatever items the presenter still holds.
        this.notifyDataChanged()
    }

    companion object {
        val TAG: String = CopyMoveApprovalView::class.java.simpleName
    }
}
