/*
 * Loads the details of one approval for ApprovalInfoModel. process requests them synchronously and
 * wraps the response, or the NetworkException, in a ResultBundle. onResult moves the work to the
 * UI thread by handing the bundle to ApprovalProcessPostExecute through the model's page
 * interface.
 */
package com.cybezo.process.approval.model

import com.cybezo.api.ApprovalApi
import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ApprovalInfoResponse
import com.cybezo.model.process.approval.ApprovalProcess
import com.cybezo.net.NetworkException
import com.cybezo.net.scene.NetEngine
import taskpoll.execute.process.BaseProcessable
import taskpoll.execute.process.ProcessParam

internal class ApprovalProcessProcessable(internal val model: ApprovalInfoModel,
                                          internal val approvalId: Long,
                                          internal val callback: ICallback<ApprovalProcess>) : BaseProcessable<ResultBundle<ApprovalInfoResponse>>() {

    @Throws(Exception::class)
    override fun process(param: ProcessParam?): ResultBundle<ApprovalInfoResponse> {
        val bundle = ResultBundle<ApprovalInfoResponse>()
        try {
            // Only NetworkException is caught; other exceptions from the request leave process and
            // are not placed in the bundle.
            bundle.setData(NetEngine.request(ApprovalApi.getApprovalInfo(approvalId)).fetchSync())
        } catch (e: NetworkException) {
            bundle.setException(e)
        }

        return bundle
    }

    override fun onResult(param: ProcessParam?, result: ResultBundle<ApprovalInfoResponse>) {
        model.pageInterface.runOnUiThread(ApprovalProcessPostExecute(this, result))
    }
}
