/*
 * Builds the approval page's sub-models and holds them together: one comment model, one info model
 * and three file models. The three file models differ only by the download, copy or move type
 * constant they are given. The ids are read from the info model's process. Saving and restoring
 * state is passed on to all five sub-models in a fixed order.
 */
package com.cybezo.process.approval.model

import android.content.Context
import android.os.Bundle

import com.cybezo.base.framework.BasePageInterface
import com.garvonix.aop.annotation.Safe

class ApprovalModelRepository(context: Context, pageInterface: BasePageInterface) : IModel {
    val infoModel: ApprovalInfoModel

    val commentModel: ApprovalCommentModel

    val fileModelOne: ApprovalFileModel

    val fileModelTwo: ApprovalFileModel

    val fileModelThree: ApprovalFileModel


    /**
     * All five sub-models share the caller's context and page. Only the copy and move models get a
     * link back to this repository, and they get it after every field has been assigned.
     */
    init {
        commentModel = ApprovalCommentModel(context, pageInterface)
        infoModel = ApprovalInfoModel(context, pageInterface)
        fileModelOne = ApprovalFileModel(context, pageInterface, ApprovalFileModel.downloadType)
        fileModelTwo = ApprovalFileModel(context, pageInterface, ApprovalFileModel.copyType)
        fileModelThree = ApprovalFileModel(context, pageInterface, ApprovalFileModel.moveType)
        fileModelTwo.setModelRepository(this)
        fileModelThree.setModelRepository(this)
    }

    /**
     * Stores the given state as the action of the second entry in the review's
     * process_definition_history, so that list must hold at least two entries.
     */
    @Safe
    fun executeApprovalStatus(state: Int) {
        infoModel.getProcess().review.process_definition_history[1].action = state
    }

    fun getReviewId(): Long {
        return infoModel.getProcess().review.id
    }

    /**
     * The id of the approval's process (the one process/get_info reads).
     */
    fun getProcessId(): Long {
        return infoModel.getProcess().id
    }

    /**
     * The files of a download approval.
     */
    fun getDownloadFileModel(): ApprovalFileModel = fileModelOne

    /**
     * The files of a copy approval, with its source and target folders.
     */
    fun getCopyModel(): ApprovalFileModel = fileModelTwo

    /**
     * The files of a move approval, with its source and target folders.
     */
    fun getMoveModel(): ApprovalFileModel = fileModelThree

    /**
     * Reads the id from the same second history entry that executeApprovalStatus writes to.
     */
    fun processDefinitionId(): Long {
        return infoModel.getProcess().review.process_definition_history[1].id
    }


    override fun onRestoreState(data: Bundle?) {
        commentModel.onRestoreState(data)
        infoModel.onRestoreState(data)
        fileModelOne.onRestoreState(data)
        fileModelTwo.onRestoreState(data)
        fileModelThree.onRestoreState(data)
    }


    /**
     * All five models write into one shared Bundle, so their keys must differ or a later model
     * overwrites an earlier one's value.
     */
    override fun onSaveState(bundle: Bundle?) {
        commentModel.onSaveState(bundle)
        infoModel.onSaveState(bundle)
        fileModelOne.onSaveState(bundle)
        fileModelTwo.onSaveState(bundle)
        fileModelThree.onSaveState(bundle)
    }
}
