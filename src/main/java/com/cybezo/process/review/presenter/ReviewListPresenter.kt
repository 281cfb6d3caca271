package com.cybezo.process.review.presenter

import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter
import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes
import com.cybezo.model.item.BaseItem
import com.cybezo.process.review.model.ReviewModelImpl
import com.cybezo.process.review.model.ReviewModelManager
import com.cybezo.process.review.view.IReviewListView
import taskpoll.execute.TaskBuilder
import taskpoll.execute.process.BaseProcessable
import taskpoll.execute.process.ProcessParam

/**
 * Loads the review list for one item and hands the result to the single view given at
 * construction.
 */
class ReviewListPresenter(iReviewListView: IReviewListView, pageInterface: BasePageInterface) : BaseEventPresenter(pageInterface) {
    private var view: IReviewListView = iReviewListView
    var modelManager = ReviewModelManager(ReviewModelImpl())

    /**
     * i and item go to fetchReviewList unchanged. The view gets the ResultBundle as returned, and
     * only through runWhenStarted, never straight from onResult.
     */
    fun getReviewList(i: Int, item: BaseItem) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.ReviewListResponse>>() {
            override fun process(param: ProcessParam?): ResultBundle<DataTypes.ReviewListResponse> {
                return modelManager.fetchReviewList(i, item)
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<DataTypes.ReviewListResponse>) {
                runWhenStarted(Runnable {
                    // Page 1 replaces the list (appendProcesses); a later page is added to it
                    // (showProcesses). Both get the page count.
                    if (result.isSuccess) {
                        if (i <= 1) {
                            view.appendProcesses(result.data.page_count, result.data.processes)
                        } else {
                            view.showProcesses(result.data.page_count, result.data.processes)
                        }
                    } else {
                        handleError(result.exception)
                    }
                })
            }
        })
    }
}
