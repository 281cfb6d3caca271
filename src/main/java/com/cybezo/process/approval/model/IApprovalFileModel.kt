/*
 * Contract for an expandable list of approval files, loaded asynchronously by process id.
 */
package com.cybezo.process.approval.model

import com.cybezo.model.process.approval.ApprovalItem

import java.io.Serializable

interface IApprovalFileModel :IModel {
    fun expand()
    fun collapse()
    fun loadItems(processId: Long, callback: ICallback<List<Serializable>>)
    val items: List<Serializable>
    val files: List<ApprovalItem>
}
