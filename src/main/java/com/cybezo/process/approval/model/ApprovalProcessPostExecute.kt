package com.cybezo.process.approval.model

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ApprovalInfoResponse

/**
 * Hands a loaded approval to its callback on the UI thread: the process is kept in the info model
 * first. A failed load, or an answer without a process, goes to onError.
 */
internal class ApprovalProcessPostExecute(private val processable: ApprovalProcessProcessable,
                                          private val result: ResultBundle<ApprovalInfoResponse>) : Runnable {
    override fun run() {
        val exception = result.exception
        val process = result.data?.process
        if (exception != null) {
            processable.callback.onError(exception)
        } else if (process == null) {
            processable.callback.onError(IllegalStateException("the approval " + processable.approvalId + " came without a process"))
        } else {
            processable.model.setProcess(process)
            processable.callback.onSuccess(process)
        }
    }
}
