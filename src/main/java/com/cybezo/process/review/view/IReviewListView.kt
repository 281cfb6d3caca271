/*
 * A view for the review list; both methods have no body, so every implementer must provide them.
 */
package com.cybezo.process.review.view

import com.cybezo.model.process.review.ReviewProcess

/**
 * 评审列表
 */
interface IReviewListView {

    fun showProcesses(type: Int, processes: List<ReviewProcess>)

    fun appendProcesses(type: Int, processes: List<ReviewProcess>)
}
