/*
 * Loads review files, file history and original-file versions for a single IReviewFileView, and
 * opens file previews. Every public operation follows one pattern: a TaskBuilder task calls
 * modelManager in process, and onResult wraps the outcome in runWhenStarted. The view is touched,
 * and handleError called, only inside that runnable. Successful bundles are unwrapped into the
 * view method that fits the request, and failures pass their exception to handleError.
 * loadOriginFileVersions and updateFileVersion both wrap one item in a one-element list before
 * fetchFileVersions is called.
 */
package com.cybezo.process.review.presenter

import com.cybezo.CybezoRedirector
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter
import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.model.process.review.TinyFileItem
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.model.ReviewFileModelImpl
import com.cybezo.process.review.model.ReviewFileModelManager
import com.cybezo.process.review.view.IReviewFileView
import taskpoll.execute.TaskBuilder
import taskpoll.execute.process.BaseProcessable
import taskpoll.execute.process.ProcessParam

class ReviewFilePresenter(iReviewFileView: IReviewFileView, pageInterface: BasePageInterface) : BaseEventPresenter(pageInterface) {

    /**
     * The single view that receives every successful result; it is fixed at construction.
     */
    private var view: IReviewFileView = iReviewFileView
    /**
     * Public and reassignable; each task reads this property when its process runs, so a
     * replacement affects tasks that have not yet reached process.
     */
    var modelManager: ReviewFileModelManager = ReviewFileModelManager(ReviewFileModelImpl())

    fun getReviewFileList(reviewId: Long) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.ReviewFileListResponse>>() {
            override fun process(param: ProcessParam?): ResultBundle<DataTypes.ReviewFileListResponse> {
                return modelManager.fetchReviewFiles(reviewId);
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<DataTypes.ReviewFileListResponse>) {
                runWhenStarted(Runnable {
                    if (result.isSuccess) {
                        view.showFileList(result.data.items)

                    } else {
                        handleError(result.exception);
                    }
                });
            }
        });
    }

    fun getReviewFileHistoryList(fileId: Long, versionId: Long) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.ReviewFileHistoryListResponse>>() {
            override fun process(param: ProcessParam?): ResultBundle<DataTypes.ReviewFileHistoryListResponse> {
                return modelManager.fetchFileHistory(fileId, versionId);
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<DataTypes.ReviewFileHistoryListResponse>) {
                runWhenStarted(Runnable {
                    if (result.isSuccess) {
                        // History results go to showFiles rather than showFileList, with the
                        // second argument fixed to true.
                        view.showFiles(result.data.items, true)

                    } else {
                        handleError(result.exception);
                    }
                });
            }
        });
    }

    fun gotoPreviewOriginFile(fileId: Long){
        // the loading indicator is keyed by this tag and dismissed with the same one
        runWhenStarted { ReviewUtils.showLoading(page.baseActivity, "gotoPreviewOriginFile") }
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<FileItem>>() {
            override fun process(param: ProcessParam?): ResultBundle<FileItem> {
                return modelManager.fetchFileItem(fileId);
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<FileItem>) {
                runWhenStarted(Runnable {
                    // Dismissed before the success check, so the indicator is removed on both the
                    // success and the error path.
                    ReviewUtils.dismissLoading(page.baseActivity, "gotoPreviewOriginFile")
                    if (result.isSuccess) {
                        val item = result.data;
                        CybezoRedirector.openFilePreview(page.baseActivity, item, false, null, null);

                    } else {
                        handleError(result.exception);
                    }
                });
            }
        });
    }

    fun getOriginFileVersionList(items: List<ReviewFileItem>){
        // An empty list returns at once: no task runs, the view is not called and handleError is
        // not reached.
        if (items.isEmpty())
            return
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.FileVersionListResponse>>() {
            override fun process(param: ProcessParam?): ResultBundle<DataTypes.FileVersionListResponse> {
                return modelManager.fetchFileVersions(items);
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<DataTypes.FileVersionListResponse>) {
                runWhenStarted(Runnable {
                    if (result.isSuccess) {
                        // Each response item becomes a TinyFileItem carrying its id and its
                        // version converted with toInt, in response order; for example an item
                        // with id 7 and version 3 yields id 7 and current_version 3.
                        view.showTinyFiles(result.data.items.map { TinyFileItem().apply { id = it.id; current_version = it.version.toInt() } })
                    } else {
                        handleError(result.exception);
                    }
                });
            }
        });
    }

    /**
     * Reuses getOriginFileVersionList with a one-element list, so the result reaches
     * showTinyFiles; being non-empty, the list never hits the early return.
     */
    fun loadOriginFileVersions(item: ReviewFileItem){
        val list: ArrayList<ReviewFileItem> = ArrayList()
        list.add(item)
        getOriginFileVersionList(list)
    }

    /**
     * Fetches versions for this one item but never reads the response items: success only calls
     * onCurrentVersionChanged with the item passed in, and failure goes to handleError.
     */
    fun updateFileVersion(item: ReviewFileItem){
        val list: ArrayList<ReviewFileItem> = ArrayList()
        list.add(item)
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.FileVersionListResponse>>() {
            override fun process(param: ProcessParam?): ResultBundle<DataTypes.FileVersionListResponse> {
                return modelManager.fetchFileVersions(list);
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<DataTypes.FileVersionListResponse>) {
                runWhenStarted(Runnable {
                    if (result.isSuccess) {
                         view.onCurrentVersionChanged(item)
                    } else {
                        handleError(result.exception);
                    }
                });
            }
        });
    }
}
