package com.cybezo.process.review.model

import com.cybezo.api.ReviewApi
import com.cybezo.model.DataTypes
import com.cybezo.model.item.BaseItem
import com.cybezo.model.process.review.ReviewSubmitRequest
import com.cybezo.net.scene.NetEngine
import com.cybezo.process.review.common.ReviewAction

/**
 * Each method runs one request on NetEngine and casts getEntry() to the expected response type. A
 * NetworkException or a ClassCastException both reach the caller uncaught.
 */
class ReviewModelImpl : IReviewModel {
    override fun fetchReviewList(type: Int, item: BaseItem): DataTypes.ReviewListResponse {
        return NetEngine.get().run(ReviewApi.getReviewList(type, item)).getEntry() as
                DataTypes.ReviewListResponse
    }

    override fun fetchReviewInfo(reviewId: Long): DataTypes.ReviewInfoResponse {
        return NetEngine.get().run(ReviewApi.getReviewInfo(reviewId)).getEntry() as DataTypes
        .ReviewInfoResponse
    }

    override fun fetchReviewComments(reviewId: Long): DataTypes.ReviewInfoComments {
        return NetEngine.get().run(ReviewApi.reviewComments(reviewId)).getEntry() as DataTypes
        .ReviewInfoComments
    }

    override fun fetchReviewFeeds(reviewId: Long, type: Int): DataTypes.ReviewInfoFeeds {
        return NetEngine.get().run(ReviewApi.reviewFeeds(reviewId, type)).getEntry() as DataTypes.ReviewInfoFeeds
    }

    override fun cancelReview(reviewId: Long): DataTypes.SimpleResponse {
        return NetEngine.post().run(ReviewApi.cancelReview(reviewId)).getEntry() as DataTypes.SimpleResponse
    }

    override fun addReviewers(reviewId: Long, userIds: List<Long>): DataTypes.SimpleResponse {
        return NetEngine.post().run(ReviewApi.addReviewers(reviewId, userIds)).getEntry() as DataTypes.SimpleResponse
    }

    /**
     * Submitting maps to ReviewApi.addReview. updateReview sends the same request type through a
     * separate ReviewApi call, so the two must not be swapped.
     */
    override fun submitReview(request: ReviewSubmitRequest): DataTypes.SimpleResponse {
        return NetEngine.post().run(ReviewApi.addReview(request)).getEntry() as DataTypes.SimpleResponse
    }

    override fun updateReview(request: ReviewSubmitRequest): DataTypes.SimpleResponse {
        return NetEngine.post().run(ReviewApi.updateReview(request)).getEntry() as
                DataTypes.SimpleResponse
    }

    /**
     * Send-back is the only action that passes targetId, alongside ReviewAction.Back.value. The
     * argument order here matches the actionReview overload that takes a target.
     */
    override fun sendBackReview(reviewId: Long, targetId: Long, comment: String): DataTypes.SimpleResponse {
        return NetEngine.post().run(ReviewApi.actionReview(reviewId, ReviewAction.Back.value, targetId, comment)).
                getEntry() as DataTypes
        .SimpleResponse
    }

    /**
     * Approve and reject use the same actionReview overload and differ only in the ReviewAction
     * value. Changing that value changes the outcome of the review.
     */
    override fun approveReview(reviewId: Long, comment: String): DataTypes.SimpleResponse {
        return NetEngine.post().run(ReviewApi.actionReview(reviewId, ReviewAction.Pass.value, comment)).getEntry()
                as DataTypes.SimpleResponse
    }

    override fun rejectReview(reviewId: Long, comment: String): DataTypes.SimpleResponse {
        return NetEngine.post().run(ReviewApi.actionReview(reviewId, ReviewAction.Reject.value, comment)).getEntry()
                as DataTypes.SimpleResponse
    }

}
