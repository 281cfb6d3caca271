package com.cybezo.process.review.view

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
}
