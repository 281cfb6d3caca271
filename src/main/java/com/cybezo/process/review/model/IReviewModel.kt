/*
 * Declares the review operations: four reads and seven actions that change a review, each taking
 * ids or a request and returning a typed response without wrapping errors.
 */
package com.cybezo.process.review.model

import com.cybezo.base.framework.mvp.IModel
import com.cybezo.model.DataTypes
import com.cybezo.model.item.BaseItem
import com.cybezo.model.process.review.ReviewSubmitRequest

interface IReviewModel : IModel {
    /**
     * type and item are passed through unchanged to the list query.
     */
    fun fetchReviewList(type: Int, item: BaseItem): DataTypes.ReviewListResponse

    fun fetchReviewInfo(reviewId: Long): DataTypes.ReviewInfoResponse

    fun fetchReviewComments(reviewId: Long): DataTypes.ReviewInfoComments

    fun fetchReviewFeeds(reviewId: Long, type: Int): DataTypes.ReviewInfoFeeds

    fun cancelReview(reviewId: Long): DataTypes.SimpleResponse

    /**
     * In ReviewModelImpl the whole list goes in a single request, with no check for empty or
     * duplicate ids.
     */
    fun addReviewers(reviewId: Long, userIds: List<Long>): DataTypes.SimpleResponse

    fun submitReview(request: ReviewSubmitRequest): DataTypes.SimpleResponse

    fun updateReview(request: ReviewSubmitRequest): DataTypes.SimpleResponse

    fun sendBackReview(reviewId: Long, targetId: Long, comment: String): DataTypes.SimpleResponse

    fun approveReview(reviewId: Long, comment: String): DataTypes.SimpleResponse

    fun rejectReview(reviewId: Long, comment: String): DataTypes.SimpleResponse


}
