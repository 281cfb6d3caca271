/*
 * Renders one collection upload record as a transfer-list row. bind classifies the record's
 * UploadState and remembers whether it is stopped. It then routes state-icon taps to the resume or
 * pause listener, makes the row tappable only for failed records, and calls one show method that
 * sets the icon, the ring colour and progress, and the status text. Resume and pause listeners are
 * held in fields, so they can be set before or after bind; a tap with neither set does nothing.
 * Failure text comes from getErrorMessage, which maps known NetworkException types to dedicated
 * strings.
 */
package com.cybezo.file.transfer.holder

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.cybezo.ext.exception.ExceptionUtils
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.file.R
import com.cybezo.model.transfer.CollectionUploadRecord
import com.cybezo.model.transfer.NewUploadRecord
import com.cybezo.model.transfer.UploadState
import com.cybezo.net.NetworkException

class CollectionUploadHolder(context: Context, view: View) : BaseTransportHolder(context, view) {
    private var resumeClickListener: View.OnClickListener? = null
    private var pauseClickListener: View.OnClickListener? = null
    /**
     * Whether the bound record is stopped (failed, paused or waiting for the network), so a tap
     * on the state icon resumes it rather than pausing it.
     */
    private var resumable = false

    /**
     * Hears taps on the state icon of a stopped record.
     */
    fun setOnResumeClickListener(listener: View.OnClickListener) {
        resumeClickListener = listener
    }

    /**
     * Hears taps on the state icon of a record that is queued or uploading.
     */
    fun setOnPauseClickListener(listener: View.OnClickListener) {
        pauseClickListener = listener
    }

    /**
     * States are tested in a fixed order and the first match wins. A state that matches none
     * updates only the name, the tap routing and the clickability, so the icon, ring and text keep
     * whatever the previous record bound to this recycled holder left.
     */
    fun bind(record: CollectionUploadRecord) {
        nameText.text = record.fileName
        resumable = UploadState.isFailed(record.state) || UploadState.isPaused(record.state) || UploadState.isWaitingForNet(record.state)
        // The lambda reads resumable when tapped, and the safe call makes a tap with no matching
        // listener a no-op.
        stateLayout.setOnClickListener { v -> (if (resumable) resumeClickListener else pauseClickListener)?.onClick(v) }
        setViewClickable(UploadState.isFailed(record.state))
        if (UploadState.isWaiting(record.state)) {
            showWaiting(record)
        } else if (UploadState.isReady(record.state)) {
            showWaiting(record)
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


    private fun showWaiting(record: CollectionUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.setFinishedStrokeColor(grayColor)
        stateText.setTextColor(normalColor)
        stateText.setCompoundDrawables(null, null, null, null)
        if (record.current > 0) {
            // Multiplying before dividing keeps integer precision: 300 of 1200 bytes gives
            // 300*100/1200 = 25, while dividing first would give 0.
            progressView.progress = (record.current * 100 / record.total).toInt()
        } else {
            progressView.progress = 0
        }
        stateText.setText(R.string.waiting_for_upload)
        stateText.setTextColor(normalColor)
    }

    private fun showReady(record: NewUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.setFinishedStrokeColor(pausedColor)
        stateText.setTextColor(normalColor)
        stateText.setCompoundDrawables(null, null, null, null)
        if (record.current > 0) {
            progressView.progress = (record.current * 100 / record.total).toInt()
        } else {
            progressView.progress = 0
        }
        stateText.setText(R.string.ready_for_upload)
        stateText.setTextColor(normalColor)
    }


    private fun showExecuting(record: CollectionUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.setFinishedStrokeColor(pausedColor)
        stateText.setTextColor(normalColor)
        stateText.setCompoundDrawables(null, null, null, null)
        // With an unknown total the ring is not touched, so it keeps the value from the previous
        // bind; the text below still shows both sizes.
        if (record.total > 0) {
            progressView.progress = (record.current * 100 / record.total).toInt()
        }
        stateText.text = "${SystemHelper.formatFileSize(record.current)}/${SystemHelper.formatFileSize(record.total)}"
    }

    private fun showFailed(record: CollectionUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_refresh)
        progressView.progress = 0
        stateText.setTextColor(failedColor)
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; with zero bounds the icon would not show.
        cautionDrawable.setBounds(0, 0, cautionDrawable.minimumWidth, cautionDrawable.minimumHeight)
        stateText.setCompoundDrawables(cautionDrawable, null, null, null)
        stateText.text = context.getString(R.string.upload_fail_and_retry, getErrorMessage(record))
    }

    private fun showPaused(record: CollectionUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_upload)
        progressView.setFinishedStrokeColor(grayColor)
        stateText.setTextColor(normalColor)
        stateText.setCompoundDrawables(null, null, null, null)
        // With no bytes transferred yet, the ring resets to zero.
        if (record.current > 0) {
            if (record.current > 0) {
                progressView.progress = (record.current * 100 / record.total).toInt()
            } else {
                progressView.progress = 0
            }
        } else {
            progressView.progress = 0
        }
        stateText.setTextColor(normalColor)
        stateText.text = context.getString(R.string.has_paused)
    }

    private fun showWaitingForNet(record: CollectionUploadRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.setFinishedStrokeColor(grayColor)
        stateText.setCompoundDrawables(null, null, null, null)
        if (record.current > 0) {
            if (record.current > 0) {
                progressView.progress = (record.current * 100 / record.total).toInt()
            } else {
                progressView.progress = 0
            }
        } else {
            progressView.progress = 0
        }

        stateText.setTextColor(normalColor)
        stateText.text = context.getString(R.string.wait_for_net)
    }


    /**
     * The checks run in order. A NetworkException of one of four known types gets its dedicated
     * string; any other NetworkException with a non-empty message shows that message as is.
     * Everything else, including a null exception, falls through to ExceptionUtils.isNetworkError,
     * which picks either the network error string or the generic failure string.
     */
    private fun getErrorMessage(record: CollectionUploadRecord): String {
        if (record.exception != null && record.exception is NetworkException) {
            val exception = record.exception as NetworkException
            val type = exception.exceptionType
            val exceptionMessage = record.exception.message
            if (NetworkException.NetExcep.exceed_user_space_limit === type) {
                return context.getString(R.string.upload_exceed_user_space_limit)
            } else if (NetworkException.NetExcep.exceed_collab_user_space_limit === type) {
                return context.getString(R.string.upload_exceed_collab_user_space_limit)
            } else if (NetworkException.NetExcep.resource_not_found === type) {
                return context.getString(R.string.upload_resource_not_found)
            } else if (NetworkException.NetExcep.exceed_collab_enterprise_space_limit === type) {
                return context.getString(R.string.upload_collab_enterprise_space_limit)
            } else if (!TextUtils.isEmpty(exceptionMessage)) {
                // TextUtils.isEmpty is true for null, so reaching here means the message is
                // non-null.
                return exceptionMessage!!
            }
        }
        val e = record.exception
        return if (ExceptionUtils.isNetworkError(e)) {
            context.getString(R.string.upload_exception_know_host)
        } else context.getString(R.string.update_avatar_fail)
    }
}
