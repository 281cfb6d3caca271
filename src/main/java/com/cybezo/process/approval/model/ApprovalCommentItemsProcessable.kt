/*
 * Loads the comments of one approval for ApprovalCommentModel. process fetches them synchronously
 * into a ResultBundle. onResult passes that bundle, together with this task and the model and
 * callback it holds, to ApprovalCommentPostExecute, run on the UI thread.
 */
package com.cybezo.process.approval.model

import com.cybezo.api.ApprovalApi
import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ReviewInfoComments
import com.cybezo.net.NetworkException
import com.cybezo.net.scene.NetEngine
import java.io.Serializable
import taskpoll.execute.process.BaseProcessable
import taskpoll.execute.process.ProcessParam

internal class ApprovalCommentItemsProcessable(internal val model: ApprovalCommentModel,
                                               internal val approvalId: Long,
                                               internal val callback: ICallback<List<Serializable>>) : BaseProcessable<ResultBundle<ReviewInfoComments>>() {

    @Throws(Exception::class)
    override fun process(param: ProcessParam?): ResultBundle<ReviewInfoComments> {
        val bundle = ResultBundle<ReviewInfoComments>()
        // A NetworkException is put in the bundle in place of the data, so the bundle carries one
        // outcome or the other; other exceptions propagate out of process.
        try {
            bundle.setData(NetEngine.request(ApprovalApi.getReviewComments(approvalId)).fetchSync())
        } catch (e: NetworkException) {
            bundle.setException(e)
        }

        return bundle
    }

    override fun onResult(param: ProcessParam?, result: ResultBundle<ReviewInfoComments>) {
        model.pageInterface.runOnUiThread(ApprovalCommentPostExecute(this, result))
    }
}
