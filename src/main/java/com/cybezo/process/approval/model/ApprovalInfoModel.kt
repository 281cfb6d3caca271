/*
 * Holds the loaded ApprovalProcess and starts the tasks that fetch it or close the approval. Those
 * tasks use this model's page interface to hand their results back on the UI thread. The process
 * is saved and restored under the "process" key.
 */
package com.cybezo.process.approval.model

import android.content.Context
import android.os.Bundle
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.model.process.approval.ApprovalProcess
import taskpoll.execute.TaskBuilder

class ApprovalInfoModel(private val context: Context, internal val pageInterface: BasePageInterface) : IModel {

    private var process: ApprovalProcess? = null

    override fun onRestoreState(bundle: Bundle?) {
        if (bundle != null) {
            // A bundle without the key sets the process back to null.
            process = bundle.getSerializable("process") as ApprovalProcess?
        }
    }

    override fun onSaveState(bundle: Bundle?) {
        if (null != bundle) {
            bundle.putSerializable("process", process)
        }
    }

    fun getApprovalProcess(approvalId: Long, callback: ICallback<ApprovalProcess>) {
        TaskBuilder.getInstance().execute(ApprovalProcessProcessable(this, approvalId, callback))
    }

    /**
     * Keeps the process a load brought.
     */
    internal fun setProcess(process: ApprovalProcess) {
        this.process = process
    }

    fun getProcess(): ApprovalProcess {
        // Throws a NullPointerException until a process has been set or restored.
        return process!!
    }

    fun closeApproval(approvalId: Long, callback: ICallback<ApprovalProcess>) {
        TaskBuilder.getInstance().execute(ApprovalCloseProcessable(this, approvalId, callback))
    }

}
