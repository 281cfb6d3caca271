package com.cybezo.process.review.model

import com.cybezo.api.ReviewApi
import com.cybezo.model.DataTypes
import com.cybezo.model.item.BaseItem
import com.cybezo.model.process.review.ReviewSubmitRequest
import com.cybezo.net.scene.NetEngine
import com.cybezo.process.review.common.ReviewAction

/**
 * Each method runs one request on NetEngine and casts its result to the expected response type. A
 * NetworkException or a ClassCastException both reach the caller uncaught.
 */
class ReviewModelImpl : IReviewModel {
    override fun fetchReviewList(type: Int, item: BaseItem): DataTypes.ReviewListResponse {
        return NetEngine.request(ReviewApi.getReviewListOfItem(type, item)).fetchSync() as
                DataTypes.ReviewListResponse
    }

    override fun fetchReviewInfo(reviewId: Long): DataTypes.ReviewInfoResponse {
        return NetEngine.request(ReviewApi.getReviewInfo(reviewId)).fetchSync() as DataTypes
        .ReviewInfoResponse
    }

    override fun fetchReviewComments(reviewId: Long): DataTypes.ReviewInfoComments {
        return NetEngine.request(ReviewApi.getReviewComments(reviewId)).fetchSync() as DataTypes
        .ReviewInfoComments
    }

    override fun fetchReviewFeeds(reviewId: Long, type: Int): DataTypes.ReviewInfoFeeds {
        return NetEngine.request(ReviewApi.getReviewFeeds(reviewId, type)).fetchSync() as DataTypes.ReviewInfoFeeds
    }

    override fun cancelReview(reviewId: Long): DataTypes.SimpleResponse {
        return NetEngine.request(ReviewApi.closeReview(reviewId)).fetchSync() as DataTypes.SimpleResponse
    }

    override fun addReviewers(reviewId: Long, userIds: List<Long>): DataTypes.SimpleResponse {
        return NetEngine.request(ReviewApi.updateReviewActors(reviewId, userIds)).fetchSync() as DataTypes.SimpleResponse
    }

    /**
     * Submitting maps to ReviewApi.startReview (review/start). updateReview sends the same request type through a
     * separate ReviewApi call (review/submit, the resubmit), so the two must not be swapped.
     */
    override fun submitReview(request: ReviewSubmitRequest): DataTypes.SimpleResponse {
        return NetEngine.request(ReviewApi.startReview(request)).fetchSync() as DataTypes.SimpleResponse
    }

    override fun updateReview(request: ReviewSubmitRequest): DataTypes.SimpleResponse {
        return NetEngine.request(ReviewApi.submitReview(request)).fetchSync() as
                DataTypes.SimpleResponse
    }

    /**
     * Send-back is the only action that passes targetId, alongside ReviewAction.Back.value. The
     * argument order here matches ReviewApi.submitReviewActionWithTarget.
     */
    override fun sendBackReview(reviewId: Long, targetId: Long, comment: String): DataTypes.SimpleResponse {
        return NetEngine.request(ReviewApi.submitReviewActionWithTarget(reviewId, ReviewAction.Back.value, targetId, comment)).
                fetchSync() as DataTypes
        .SimpleResponse
    }

    /**
     * Approve and reject use the same ReviewApi.submitReviewAction and differ only in the ReviewAction
     * value. Changing that value changes the outcome of the review.
     */
    override fun approveReview(reviewId: Long, comment: String): DataTypes.SimpleResponse {
        return NetEngine.request(ReviewApi.submitReviewAction(reviewId, ReviewAction.Pass.value, comment)).fetchSync()
                as DataTypes.SimpleResponse
    }

    override fun rejectReview(reviewId: Long, comment: String): DataTypes.SimpleResponse {
        return NetEngine.request(ReviewApi.submitReviewAction(reviewId, ReviewAction.Reject.value, comment)).fetchSync()
                as DataTypes.SimpleResponse
    }

}
