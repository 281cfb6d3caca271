package com.cybezo.process.approval.view

import com.cybezo.base.framework.mvp.ViewInterface
import com.cybezo.model.process.approval.ApprovalProcess

interface IApprovalInfoView : ViewInterface {
    fun updateProcess(process: ApprovalProcess)
    /**
     * Empty defaults make every member except updateProcess optional for implementers.
     */
    fun setEmptyState(show: Boolean) {}
    fun showLoading(loading: Boolean) {}
    fun showProcess(process: ApprovalProcess) {}

    /**
     * The approved move or copy was carried out; crossStorage when the items went into another
     * storage, where the server finishes the work later.
     */
    fun onMoved(crossStorage: Boolean) {}
    fun onCopied(crossStorage: Boolean) {}
}
