/*
 * View callbacks for a review's process details and a page of feeds, both optional through empty
 * defaults.
 */
package com.cybezo.process.review.view

import com.cybezo.model.process.review.ReviewFeed
import com.cybezo.model.process.review.ReviewProcess

interface IReviewInfoView {
    fun showReviewProcess(reviewProcess: ReviewProcess) {

    }

    fun showFeeds(feeds: List<ReviewFeed>, offset: Int, count: Int) {

    }
}
