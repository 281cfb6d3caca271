/*
 * Connects an IApprovalFileModel to its view. It loads items by id, toggles expansion, and tells
 * the view the outcome of each step; errors go to handleError.
 */
package com.cybezo.process.approval.presenter

import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter
import com.cybezo.model.process.approval.ApprovalItem
import com.cybezo.process.approval.model.IApprovalFileModel
import com.cybezo.process.approval.model.ICallback
import com.cybezo.process.approval.view.IApprovalFileView

import java.io.Serializable

class ApprovalFilePresenter(pageInterface: BasePageInterface, private var view: IApprovalFileView) : BaseEventPresenter(pageInterface) {


    /**
     * Must be set to one of the file models before any property or method here is used.
     */
    lateinit var model: IApprovalFileModel

    val files: List<ApprovalItem>
        get() = model.files

    val items: List<Serializable>
        get() = model.items

    /**
     * Passes the loaded list straight to the view.
     */
    fun getItems(id: Long) {
        model.loadItems(id, object : ICallback<List<Serializable>> {
            override fun onSuccess(result: List<Serializable>) {
                view.onItemsLoaded(result)
            }

            override fun onError(e: Exception) {
                handleError(e)
            }
        })
    }

    /**
     * The model is updated first, so the view reads the expanded state when it is notified.
     */
    fun expand() {
        model.expand()
        view.onLoadSuccess()
    }

    /**
     * Collapses the model and then notifies the view through onLoadFailed.
     */
    fun collapse() {
        model.collapse()
        view.onLoadFailed()
    }

}
