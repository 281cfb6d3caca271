/*
 * Sends review actions to the model as tasks and passes each outcome to every registered operator
 * view. Each public action builds a BaseProcessable whose process calls one ReviewModelManager
 * method and returns its ResultBundle. Its onResult hands the work to runWhenStarted. Inside that
 * runnable, a success calls the matching callback on each view in viewsByTag, while a failure goes
 * once to handleError and reaches no view. A view must be added with addView to hear results, and
 * the map is read only when the runnable runs, so a view removed before then misses that result.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.analysis.AnalysisManager
import com.cybezo.base.analysis.EventType
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter
import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.model.process.review.ReviewSubmitRequest
import com.cybezo.model.user.Contact
import com.cybezo.process.review.model.ReviewModelImpl
import com.cybezo.process.review.model.ReviewModelManager
import com.cybezo.process.review.view.IReviewOperatorView
import taskpoll.execute.TaskBuilder
import taskpoll.execute.process.BaseProcessable
import taskpoll.execute.process.ProcessParam

class ReviewOperatorPresenter(pageInterface: BasePageInterface) : BaseEventPresenter(pageInterface) {

    /**
     * Keyed by tag, so adding a view under a tag already present replaces the earlier view.
     * HashMap keeps no order, so views are called back in no fixed order.
     */
    private var viewsByTag = HashMap<String, IReviewOperatorView>()
    var modelManager = ReviewModelManager(ReviewModelImpl())

    fun addView(tag: String, viewInterface: IReviewOperatorView) {
        viewsByTag.put(tag, viewInterface)
    }

    /**
     * Removing a tag that was never added leaves the map unchanged.
     */
    fun removeView(tag: String) {
        viewsByTag.remove(tag)
    }

    /**
     * The model never receives reviewProcess: cancelReview gets only reviewId, and the same
     * reviewProcess object is handed back to each view along with the result.
     */
    fun closeReview(reviewProcess: ReviewProcess, reviewId: Long) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.SimpleResponse>>() {

            override fun process(param: ProcessParam?): ResultBundle<DataTypes.SimpleResponse> {
                return modelManager.cancelReview(reviewId)
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<DataTypes.SimpleResponse>) {
                runWhenStarted(Runnable { if (result.isSuccess) viewsByTag.values.forEach { it.onReviewClosed(reviewProcess, result) } else handleError(result.exception) })
            }
        })
    }

    fun updateVisitors(reviewId: Long, users: ArrayList<Contact>) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.SimpleResponse>>() {

            override fun process(param: ProcessParam?): ResultBundle<DataTypes.SimpleResponse> {
                // Turns the contacts into their ids in list order; for example, contacts with ids
                // 7 and 9 become [7, 9]. An empty users list sends an empty id list.
                val list = ArrayList<Long>()
                users.forEach { current -> list.add(current.id) }
                return modelManager.addReviewers(reviewId, list)
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<DataTypes.SimpleResponse>) {
                runWhenStarted(Runnable { if (result.isSuccess) viewsByTag.values.forEach { it.onVisitorsUpdated(result) } else handleError(result.exception) })
            }
        })
    }

    fun initReview(request: ReviewSubmitRequest) {
        // The event is tracked before the task is queued, so it is counted even when submitReview
        // later fails.
        AnalysisManager.trackEvent(context, EventType.Send_Request_Send_Review)
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.SimpleResponse>>() {

            override fun process(param: ProcessParam?): ResultBundle<DataTypes.SimpleResponse> {
                return modelManager.submitReview(request)
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<DataTypes.SimpleResponse>) {
                runWhenStarted(Runnable { if (result.isSuccess) viewsByTag.values.forEach { it.onReviewInitiated(result) } else handleError(result.exception) })
            }
        })
    }

    /**
     * Follows the same flow as initReview but calls updateReview and tracks no event.
     */
    fun recommitReview(request: ReviewSubmitRequest) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.SimpleResponse>>() {

            override fun process(param: ProcessParam?): ResultBundle<DataTypes.SimpleResponse> {
                return modelManager.updateReview(request)
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<DataTypes.SimpleResponse>) {
                runWhenStarted(Runnable { if (result.isSuccess) viewsByTag.values.forEach { it.onReviewRecommitted(result) } else handleError(result.exception) })
            }
        })
    }

    /**
     * targetId and comment go to sendBackReview unchanged; only reviewId identifies the review.
     */
    fun backReview(reviewId: Long, targetId: Long, comment: String) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.SimpleResponse>>() {
            override fun process(param: ProcessParam?): ResultBundle<DataTypes.SimpleResponse> {
                return modelManager.sendBackReview(reviewId, targetId, comment)
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<DataTypes.SimpleResponse>) {
                runWhenStarted(Runnable { if (result.isSuccess) viewsByTag.values.forEach { it.onReviewSentBack(result) } else handleError(result.exception) })
            }
        })
    }

    fun passReview(reviewId: Long, comment: String) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.SimpleResponse>>() {
            override fun process(param: ProcessParam?): ResultBundle<DataTypes.SimpleResponse> {
                return modelManager.approveReview(reviewId, comment)
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<DataTypes.SimpleResponse>) {
                runWhenStarted(Runnable { if (result.isSuccess) viewsByTag.values.forEach { it.onReviewPassed(result) } else handleError(result.exception) })
            }
        })
    }

    /**
     * Matches passReview except for the model call, rejectReview instead of approveReview, and the
     * view callback that receives the result.
     */
    fun rejectReview(reviewId: Long, comment: String) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.SimpleResponse>>() {
            override fun process(param: ProcessParam?): ResultBundle<DataTypes.SimpleResponse> {
                return modelManager.rejectReview(reviewId, comment)
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<DataTypes.SimpleResponse>) {
                runWhenStarted(Runnable { if (result.isSuccess) viewsByTag.values.forEach { it.onReviewRejected(result) } else handleError(result.exception) })
            }
        })
    }
}
