/*
 * Runs each file lookup as one NetEngine request built by ReviewApi and fetched with fetchSync,
 * then casts the result to the response type; nothing is cached or retried, and errors go straight
 * to ReviewFileModelManager.
 */
package com.cybezo.process.review.model

import com.cybezo.api.ReviewApi
import com.cybezo.model.DataTypes
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.net.scene.NetEngine

class ReviewFileModelImpl : IReviewFileModel {

    override fun fetchReviewFiles(reviewId: Long): DataTypes.ReviewFileListResponse {
        // The result is cast without a check. A response of another type throws
        // ClassCastException, which the manager does not catch.
        return NetEngine.request(ReviewApi.getAllReviewFiles(reviewId)).fetchSync() as DataTypes.ReviewFileListResponse
    }

    override fun fetchFileVersions(items: List<ReviewFileItem>): DataTypes.FileVersionListResponse {
        // The whole item list goes into one request, so versions for several files come back
        // together in one response.
        return NetEngine.request(ReviewApi.getFileVersions(items)).fetchSync() as
                DataTypes.FileVersionListResponse
    }

    override fun fetchFileHistory(reviewFileId: Long, versionId: Long): DataTypes.ReviewFileHistoryListResponse {
        return NetEngine.request(ReviewApi.getReviewFileHistory(reviewFileId, versionId)).fetchSync() as
                DataTypes.ReviewFileHistoryListResponse
    }
}
