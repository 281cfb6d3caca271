/*
 * Fetches the file list of one approval for ApprovalFileModel, with the same two-step flow as the
 * other approval tasks. process runs the request synchronously and records the response or a
 * NetworkException in a ResultBundle. onResult then queues ApprovalFilePostExecute on the UI
 * thread with that bundle.
 */
package com.cybezo.process.approval.model

import com.cybezo.api.ApprovalApi
import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ApprovalFileListResponse
import com.cybezo.net.NetworkException
import com.cybezo.net.scene.NetEngine
import java.io.Serializable
import taskpoll.execute.process.BaseProcessable
import taskpoll.execute.process.ProcessParam

internal class ApprovalFileItemsProcessable(internal val model: ApprovalFileModel,
                                            internal val approvalId: Long,
                                            internal val callback: ICallback<List<Serializable>>) : BaseProcessable<ResultBundle<ApprovalFileListResponse>>() {

    @Throws(Exception::class)
    override fun process(param: ProcessParam?): ResultBundle<ApprovalFileListResponse> {
        val bundle = ResultBundle<ApprovalFileListResponse>()
        try {
            bundle.setData(NetEngine.request(ApprovalApi.getApprovalFileList(approvalId)).fetchSync())
        } catch (e: NetworkException) {
            bundle.setException(e)
        }

        return bundle
    }

    /**
     * Built with this task, so the post-execute step receives the model, approval id and callback
     * the task holds.
     */
    override fun onResult(param: ProcessParam?, result: ResultBundle<ApprovalFileListResponse>) {
        model.pageInterface.runOnUiThread(ApprovalFilePostExecute(this, result))
    }
}
