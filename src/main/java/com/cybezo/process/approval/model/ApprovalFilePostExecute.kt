package com.cybezo.process.approval.model

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ApprovalFileListResponse

/**
 * Hands the loaded files of an approval to the callback on the UI thread: the file model takes
 * them and the callback gets its rows.
 */
internal class ApprovalFilePostExecute(private val processable: ApprovalFileItemsProcessable,
                                       private val result: ResultBundle<ApprovalFileListResponse>) : Runnable {
    override fun run() {
        val exception = result.exception
        if (exception != null) {
            processable.callback.onError(exception)
            return
        }
        processable.model.setFiles(result.data?.items)
        processable.callback.onSuccess(processable.model.items)
    }
}
