/*
 * Fetches review info, comments and paged feeds, and broadcasts each successful result to every
 * view registered under a tag. Info and feed views live in viewMap, and comment views live in
 * commentViewMap; a single tag removes an entry from both. Each fetch runs through a TaskBuilder
 * task whose onResult delivers inside runWhenStarted, iterating the map as it stands at that
 * moment. Failures go to handleError once, however many views are registered.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter
import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.process.review.model.ReviewModelImpl
import com.cybezo.process.review.model.ReviewModelManager
import com.cybezo.process.review.view.IReviewCommentView
import com.cybezo.process.review.view.IReviewInfoView
import taskpoll.execute.TaskBuilder
import taskpoll.execute.process.BaseProcessable
import taskpoll.execute.process.ProcessParam
import java.util.concurrent.ConcurrentHashMap

class ReviewInfoPresenter(pageInterface: BasePageInterface) : BaseEventPresenter(pageInterface) {

    /**
     * Keyed by a caller-chosen tag; registering an existing tag replaces that view.
     * ConcurrentHashMap lets registration and removal run alongside the delivery loops without
     * ConcurrentModificationException.
     */
    private val viewMap: ConcurrentHashMap<String, IReviewInfoView> = ConcurrentHashMap()
    private val commentViewMap: ConcurrentHashMap<String, IReviewCommentView> = ConcurrentHashMap()

    var modelManager: ReviewModelManager = ReviewModelManager(ReviewModelImpl())

    fun registerView(tag: String, viewInterface: IReviewInfoView) {
        viewMap.put(tag, viewInterface);
    }

    fun registerCommentView(tag: String, iReviewCommentView: IReviewCommentView) {
        commentViewMap.put(tag, iReviewCommentView)
    }

    /**
     * Clears the tag from both maps, so a view registered with both registerView and
     * registerCommentView needs only one call.
     */
    fun unregisterView(tag: String) {
        viewMap.remove(tag);
        commentViewMap.remove(tag)
    }

    fun getReviewInfo(reviewId: Long) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.ReviewInfoResponse>>() {
            override fun process(param: ProcessParam?): ResultBundle<DataTypes.ReviewInfoResponse> {
                return modelManager.fetchReviewInfo(reviewId);
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<DataTypes.ReviewInfoResponse>) {
                runWhenStarted(Runnable {
                    if (result.isSuccess) {
                        // With no views registered the result is dropped. A view added after the
                        // fetch started still receives it if it is registered before this loop
                        // runs.
                        for (view in viewMap.values) {
                            view.showReviewProcess(result.data.process)
                        }
                    } else {
                        handleError(result.exception);
                    }
                });
            }
        });
    }

    fun getReviewCommentList(reviewId: Long) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.ReviewInfoComments>>() {
            override fun process(param: ProcessParam?): ResultBundle<DataTypes.ReviewInfoComments> {
                return modelManager.fetchReviewComments(reviewId);
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<DataTypes.ReviewInfoComments>) {
                runWhenStarted(Runnable {
                    if (result.isSuccess) {
                        for (view in commentViewMap.values) {
                            view.showComments(result.data.review_comments)
                        }
                    } else {
                        handleError(result.exception);
                    }
                });
            }
        });
    }

    /**
     * index is passed unchanged to fetchReviewFeeds; the views get the response's own page_number
     * and page_count rather than index.
     */
    fun getReviewFeedList(reviewId: Long, index: Int) {
        TaskBuilder.getInstance().execute(object : BaseProcessable<ResultBundle<DataTypes.ReviewInfoFeeds>>() {
            override fun process(param: ProcessParam?): ResultBundle<DataTypes.ReviewInfoFeeds> {
                return modelManager.fetchReviewFeeds(reviewId, index);
            }

            override fun onResult(param: ProcessParam?, result: ResultBundle<DataTypes.ReviewInfoFeeds>) {
                runWhenStarted(Runnable {
                    if (result.isSuccess) {
                        for (view in viewMap.values) {
                            view.showFeeds(result.data.feeds, result.data.page_number, result.data.page_count)
                        }
                    } else {
                        handleError(result.exception);
                    }
                });
            }
        });
    }

    /**
     * Pushes a ReviewProcess the caller already holds to all info views directly, with no fetch
     * and no runWhenStarted wrapping, on the calling thread.
     */
    fun notifyReviewProcessChanged(reviewProcess: ReviewProcess) {
        for (view in viewMap.values) {
            view.showReviewProcess(reviewProcess);
        }
    }
}
