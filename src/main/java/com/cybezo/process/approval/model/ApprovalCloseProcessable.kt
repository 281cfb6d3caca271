/*
 * Closes one approval on the server off the UI thread. process runs a synchronous request and
 * packs either the response or the network error into a ResultBundle. onResult then hands that
 * bundle to ApprovalClosePostExecute, run on the UI thread through the model's page interface.
 */
package com.cybezo.process.approval.model

import com.cybezo.api.ApprovalApi
import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.SimpleResponse
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.net.NetworkException
import com.cybezo.net.scene.NetEngine
import taskpoll.execute.process.BaseProcessable
import taskpoll.execute.process.ProcessParam

/**
 * Closes one approval and reports a SimpleResponse.
 */
class ApprovalCloseProcessable(internal val model: ApprovalInfoModel, internal val approvalId: Long, internal val callback: ICallback<ApprovalProcess>) : BaseProcessable<ResultBundle<SimpleResponse>>() {

    @Throws(Exception::class)
    override fun process(param: ProcessParam?): ResultBundle<SimpleResponse> {
        val bundle = ResultBundle<SimpleResponse>()
        // Only NetworkException is stored in the bundle; any other exception escapes process, as
        // its @Throws declaration allows.
        try {
            bundle.setData(NetEngine.request(ApprovalApi.closeReview(approvalId)).fetchSync())
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    override fun onResult(param: ProcessParam?, bundle: ResultBundle<SimpleResponse>) {
        model.pageInterface.runOnUiThread(ApprovalClosePostExecute(this, bundle))
    }
}
