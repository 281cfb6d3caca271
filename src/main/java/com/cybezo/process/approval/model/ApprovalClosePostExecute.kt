package com.cybezo.process.approval.model

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.SimpleResponse

/**
 * Reports a closed approval on the UI thread: the held process is marked closed and handed to the
 * callback. A failed request goes to onError.
 */
internal class ApprovalClosePostExecute(private val processable: ApprovalCloseProcessable,
                                        private val result: ResultBundle<SimpleResponse>) : Runnable {
    override fun run() {
        val exception = result.exception
        if (exception != null) {
            processable.callback.onError(exception)
            return
        }
        val process = processable.model.getProcess()
        process.is_closed = true
        processable.callback.onSuccess(process)
    }
}
