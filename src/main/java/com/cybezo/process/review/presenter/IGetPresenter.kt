/*
 * Exposes the review info and review operator presenters to whoever implements it.
 */
package com.cybezo.process.review.presenter

interface IGetPresenter {
    fun getReviewInfoPresenter(): ReviewInfoPresenter

    fun getReviewOperatorPresenter(): ReviewOperatorPresenter
}
