/*
 * Renders one unfinished upload row from its record. bind sets the name, lets the row take taps
 * only when the upload failed, then picks one show method by testing the states in a fixed order.
 * Each show method sets the state icon, the ring's progress and the state text, and clears or sets
 * the caution drawable, since a recycled row keeps what the previous record left. A failed row's
 * text comes from getErrorMessage, which maps the record's exception to a message.
 */
package com.cybezo.file.transfer.holder

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.cybezo.ext.exception.ExceptionUtils
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.file.R
import com.cybezo.model.transfer.NewUploadRecord
import com.cybezo.model.transfer.UploadState
import com.cybezo.net.NetworkException

/**
 * The row of an upload that is not finished: name, progress ring, state text and the state
 * button (pause, resume or retry).
 */
class UploadRecordHolder(context: Context, view: View) : BaseTransportHolder(context, view) {

    /**
     * Picks one rendering from the record state; only failed rows take clicks.
     */
    fun bind(record: NewUploadRecord) {
        // An empty or missing fileName falls back to the name SystemHelper.getFileName derives
        // from fileSavePath.
        nameText.text = if (TextUtils.isEmpty(record.fileName)) SystemHelper.getFileName(record.fileSavePath) else record.fileName
        setViewClickable(UploadState.isFailed(record.state))
        // A state that matches none of these tests leaves every view as the row last showed it.
        if (UploadState.isWaiting(record.state)) {
            showWaiting(record)
        } else if (UploadState.isReady(record.state)) {
            showReady(record)
        } else if (UploadState.isExecuting(record.state)) {
            showExecuting(record)
        } else if (UploadState.isFailed(record.state)) {
            showFailed(record)
        } else if (UploadState.isPaused(record.state)) {
            showPaused(record)
        } else if (UploadState.isWaitingForNet(record.state)) {
            showWaitingForNet(record)
        }
    }

    /**
     * Whole percent of the bytes sent, e.g. 25 of 200 gives 12; 0 while nothing is known.
     */
    private fun percent(record: NewUploadRecord): Int {
        // Multiplying before dividing keeps small fractions: 1 of 3 gives 33, where dividing first
        // would give 0.
        return if (record.total > 0 && record.current > 0) (record.current * 100 / record.total).toInt() else 0
    }

    private fun showWaiting(record: NewUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.setFinishedStrokeColor(grayColor)
        // Removes the caution icon that a failed rendering may have left on this recycled view.
        stateText.setCompoundDrawables(null, null, null, null)
        progressView.progress = percent(record)
        stateText.setTextColor(normalColor)
        stateText.setText(R.string.waiting_for_upload)
    }

    private fun showReady(record: NewUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.setFinishedStrokeColor(pausedColor)
        stateText.setCompoundDrawables(null, null, null, null)
        progressView.progress = percent(record)
        stateText.setTextColor(normalColor)
        stateText.setText(R.string.ready_for_upload)
    }

    private fun showExecuting(record: NewUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        // A running upload draws its ring in pausedColor, unlike the gray used by the waiting,
        // paused and network-waiting states.
        progressView.setFinishedStrokeColor(pausedColor)
        stateText.setCompoundDrawables(null, null, null, null)
        stateText.setTextColor(normalColor)
        // Without a known total the ring keeps the progress it shows.
        if (record.total > 0) {
            progressView.progress = percent(record)
        }
        // Shows the sent and total sizes, each formatted by SystemHelper.formatFileSize.
        stateText.text = "${SystemHelper.formatFileSize(record.current)}/${SystemHelper.formatFileSize(record.total)}"
    }

    private fun showFailed(record: NewUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_refresh)
        // The ring is emptied but its stroke color is not set here, so it keeps the color of the
        // last rendering.
        progressView.progress = 0
        stateText.setTextColor(failedColor)
        // setCompoundDrawables draws with the drawable's own bounds.
        cautionDrawable.setBounds(0, 0, cautionDrawable.minimumWidth, cautionDrawable.minimumHeight)
        stateText.setCompoundDrawables(cautionDrawable, null, null, null)
        // The failure string takes the message from getErrorMessage as its argument.
        stateText.text = context.getString(R.string.upload_fail_and_retry, getErrorMessage(record))
    }

    private fun showPaused(record: NewUploadRecord) {
        // The upload icon appears only for paused rows; waiting, ready, running and
        // network-waiting rows show the suspend icon.
        stateIcon.setImageResource(R.drawable.vc_transport_upload)
        progressView.setFinishedStrokeColor(grayColor)
        stateText.setCompoundDrawables(null, null, null, null)
        progressView.progress = percent(record)
        stateText.setTextColor(normalColor)
        stateText.text = context.getString(R.string.has_paused)
    }

    private fun showWaitingForNet(record: NewUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.setFinishedStrokeColor(grayColor)
        stateText.setCompoundDrawables(null, null, null, null)
        progressView.progress = percent(record)
        stateText.setTextColor(normalColor)
        stateText.text = context.getString(R.string.wait_for_net)
    }

    /**
     * Quota and missing-folder errors have their own texts; other server errors show their
     * message, network trouble the unknown-host text.
     */
    private fun getErrorMessage(record: NewUploadRecord): String {
        val e = record.exception
        // Known quota and missing-resource types return their own text. Any other NetworkException
        // returns its message when it has one; otherwise it falls through to the checks below like
        // any other exception.
        if (e is NetworkException) {
            when (e.exceptionType) {
                NetworkException.NetExcep.exceed_user_space_limit -> return context.getString(R.string.upload_exceed_user_space_limit)
                NetworkException.NetExcep.exceed_collab_user_space_limit -> return context.getString(R.string.upload_exceed_collab_user_space_limit)
                NetworkException.NetExcep.resource_not_found -> return context.getString(R.string.upload_resource_not_found)
                NetworkException.NetExcep.exceed_collab_enterprise_space_limit -> return context.getString(R.string.upload_collab_enterprise_space_limit)
                else -> if (!TextUtils.isEmpty(e.message)) return e.message!!
            }
        }
        // Failures judged to be network errors show the unknown-host text, and everything else
        // shows the generic failure text.
        return if (ExceptionUtils.isNetworkError(e)) {
            context.getString(R.string.upload_exception_know_host)
        } else context.getString(R.string.failure)
    }
}
