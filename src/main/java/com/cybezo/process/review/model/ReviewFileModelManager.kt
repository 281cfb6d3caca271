/*
 * Turns the NetworkExceptions thrown by the file model into ResultBundle values, so callers test
 * one object instead of catching. Each method makes a new bundle, calls the model once and sets
 * the data or, on NetworkException, only the exception. fetchFileItem departs from this path: it
 * asks FileFolderApi directly instead of going through the file model.
 */
package com.cybezo.process.review.model

import com.cybezo.api.FileFolderApi
import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.net.NetworkException
import com.cybezo.net.scene.NetEngine

class ReviewFileModelManager(reviewFileModelImpl: ReviewFileModelImpl) {

    /**
     * Assigned only from the constructor; it is typed as the concrete class, so only a
     * ReviewFileModelImpl can be passed in.
     */
    private var fileModel: ReviewFileModelImpl = reviewFileModelImpl

    fun fetchFileHistory(reviewFileId: Long, versionId: Long): ResultBundle<DataTypes.ReviewFileHistoryListResponse> {
        val bundle = ResultBundle<DataTypes.ReviewFileHistoryListResponse>()
        try {
            bundle.setData(fileModel.fetchFileHistory(reviewFileId, versionId))
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    fun fetchReviewFiles(reviewId: Long): ResultBundle<DataTypes.ReviewFileListResponse> {
        val bundle = ResultBundle<DataTypes.ReviewFileListResponse>()
        try {
            bundle.setData(fileModel.fetchReviewFiles(reviewId))
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    fun fetchFileVersions(items: List<ReviewFileItem>): ResultBundle<DataTypes.FileVersionListResponse> {
        val bundle = ResultBundle<DataTypes.FileVersionListResponse>()
        try {
            bundle.setData(fileModel.fetchFileVersions(items))
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    @Throws(Exception::class)
    fun fetchFileItem(fileId: Long): ResultBundle<FileItem> {
        val bundle = ResultBundle<FileItem>()
        try {
            bundle.setData(NetEngine.request(FileFolderApi.getFileInfo(fileId)).fetchSync())
        } catch (e: NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }
}
