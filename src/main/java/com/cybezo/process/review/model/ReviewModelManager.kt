/*
 * Wraps every ReviewModelImpl call in a ResultBundle, so callers receive either success or a
 * network failure as a value. Each public method follows one path: make a fresh bundle, call the
 * matching model method once with the same arguments, then store the response with setData or the
 * caught NetworkException with setException, and return the bundle. Calls share no state apart
 * from the model reference, and none is retried. Because the model returns the response itself,
 * each method returns only once the request has finished.
 */
package com.cybezo.process.review.model

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes
import com.cybezo.model.item.BaseItem
import com.cybezo.model.process.review.ReviewSubmitRequest
import com.cybezo.net.NetworkException

class ReviewModelManager(reviewModelImpl: ReviewModelImpl) {

    /**
     * Set only from the constructor; every method below goes through this one instance.
     */
    private var reviewModel: ReviewModelImpl = reviewModelImpl

    fun fetchReviewList(type: Int, item: BaseItem): ResultBundle<DataTypes.ReviewListResponse> {
        val bundle = ResultBundle<DataTypes.ReviewListResponse>()
        try {
            // A failed request skips setData, so the bundle holds only the exception.
            bundle.setData(reviewModel.fetchReviewList(type, item))
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    fun fetchReviewInfo(reviewId: Long): ResultBundle<DataTypes.ReviewInfoResponse> {
        val bundle = ResultBundle<DataTypes.ReviewInfoResponse>()
        try {
            bundle.setData(reviewModel.fetchReviewInfo(reviewId))
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    fun fetchReviewComments(reviewId: Long): ResultBundle<DataTypes.ReviewInfoComments> {
        val bundle = ResultBundle<DataTypes.ReviewInfoComments>()
        try {
            bundle.setData(reviewModel.fetchReviewComments(reviewId))
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    /**
     * feedFilterType is the value ReviewModelImpl passes as the type argument of
     * ReviewApi.getReviewFeeds.
     */
    fun fetchReviewFeeds(reviewId: Long, feedFilterType: Int): ResultBundle<DataTypes.ReviewInfoFeeds> {
        val bundle = ResultBundle<DataTypes.ReviewInfoFeeds>()
        try {
            bundle.setData(reviewModel.fetchReviewFeeds(reviewId, feedFilterType))
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    fun cancelReview(reviewId: Long): ResultBundle<DataTypes.SimpleResponse> {
        val bundle = ResultBundle<DataTypes.SimpleResponse>()
        try {
            // cancelReview reaches ReviewApi.closeReview through the model.
            bundle.setData(reviewModel.cancelReview(reviewId))
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    fun addReviewers(reviewId: Long, userIds: List<Long>): ResultBundle<DataTypes.SimpleResponse> {
        val bundle = ResultBundle<DataTypes.SimpleResponse>()
        try {
            bundle.setData(reviewModel.addReviewers(reviewId, userIds))
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    fun submitReview(request: ReviewSubmitRequest): ResultBundle<DataTypes.SimpleResponse> {
        val bundle = ResultBundle<DataTypes.SimpleResponse>()
        try {
            bundle.setData(reviewModel.submitReview(request))
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    /**
     * Callers choose between this and submitReview; the manager forwards each to its own model
     * method unchanged.
     */
    fun updateReview(request: ReviewSubmitRequest): ResultBundle<DataTypes.SimpleResponse> {
        val bundle = ResultBundle<DataTypes.SimpleResponse>()
        try {
            bundle.setData(reviewModel.updateReview(request))
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    fun sendBackReview(reviewId: Long, targetId: Long, comment: String): ResultBundle<DataTypes.SimpleResponse> {
        val bundle = ResultBundle<DataTypes.SimpleResponse>()
        try {
            // The arguments keep the order reviewId, targetId, comment all the way to the model;
            // swapping the two Long ids still compiles but acts on the wrong ids.
            bundle.setData(reviewModel.sendBackReview(reviewId, targetId, comment))
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    fun approveReview(reviewId: Long, comment: String): ResultBundle<DataTypes.SimpleResponse> {
        val bundle = ResultBundle<DataTypes.SimpleResponse>()
        try {
            // Approve and reject differ only in which model method runs; the bundle looks the
            // same, so callers must track which action they sent.
            bundle.setData(reviewModel.approveReview(reviewId, comment))
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    fun rejectReview(reviewId: Long, comment: String): ResultBundle<DataTypes.SimpleResponse> {
        val bundle = ResultBundle<DataTypes.SimpleResponse>()
        try {
            bundle.setData(reviewModel.rejectReview(reviewId, comment))
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

}
