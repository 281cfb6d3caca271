package com.cybezo.process.review.view

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.model.user.Contact

/**
 * Every callback defaults to a no-op, so an implementation may ignore any state or toggle it does
 * not show.
 */
interface IReviewOperatorView {
    fun updateProcess(enableRemind: Boolean, reviewProcess: ReviewProcess) {

    }

    fun showVisitors(enableRemind: Boolean, visitors: ArrayList<Contact>) {

    }

    fun setLoadingState(isLoading: Boolean) {

    }

    fun setEditable(isEditable: Boolean) {

    }

    fun setDeleteVisible(isVisible: Boolean) {

    }

    fun setCancelVisible(isVisible: Boolean) {

    }

    fun setTransferEnabled(enabled: Boolean) {

    }

    fun setRemindEnabled(enabled: Boolean) {

    }

    /*
     * The results of ReviewOperatorPresenter's actions; they come only when the action worked.
     * By default the new review, a resubmit and a pass, reject or send-back end the page that
     * asked for them (setDeleteVisible, setCancelVisible), and a close shows the closed process.
     */

    fun onReviewInitiated(result: ResultBundle<DataTypes.SimpleResponse>) {
        setDeleteVisible(true)
    }

    fun onReviewRecommitted(result: ResultBundle<DataTypes.SimpleResponse>) {
        setDeleteVisible(true)
    }

    fun onReviewPassed(result: ResultBundle<DataTypes.SimpleResponse>) {
        setCancelVisible(true)
    }

    fun onReviewRejected(result: ResultBundle<DataTypes.SimpleResponse>) {
        setCancelVisible(true)
    }

    fun onReviewSentBack(result: ResultBundle<DataTypes.SimpleResponse>) {
        setCancelVisible(true)
    }

    fun onReviewClosed(reviewProcess: ReviewProcess, result: ResultBundle<DataTypes.SimpleResponse>) {
        reviewProcess.is_closed = true
        updateProcess(false, reviewProcess)
    }

    fun onVisitorsUpdated(result: ResultBundle<DataTypes.SimpleResponse>) {

    }
}
