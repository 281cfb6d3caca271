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
}
