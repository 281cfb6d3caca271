/*
 * Declares the three file lookups of a review, each returning its response directly;
 * ReviewFileModelImpl fulfils them and ReviewFileModelManager wraps them.
 */
package com.cybezo.process.review.model

import com.cybezo.base.framework.mvp.IModel
import com.cybezo.model.DataTypes
import com.cybezo.model.process.review.ReviewFileItem

interface IReviewFileModel : IModel {

    fun fetchFileVersions(items: List<ReviewFileItem>): DataTypes.FileVersionListResponse
    fun fetchFileHistory(reviewFileId: Long, versionId: Long): DataTypes.ReviewFileHistoryListResponse
    fun fetchReviewFiles(reviewId: Long): DataTypes.ReviewFileListResponse
}
