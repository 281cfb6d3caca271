/*
 * Renders one NewOfflineRecord as a transfer-list row, named after its file item. bind picks one
 * show method by OfflineState, testing in a fixed order where the first match wins, and makes the
 * row tappable only for failed records. Progress is split across two steps: byte progress is
 * scaled to 90 of the ring's 100, and only the encrypt step fills the rest. As a result, waiting,
 * ready, paused and waiting-for-network rings read at most 90 when current reaches total. The
 * holder installs no state-icon routing of its own, so callers use the base class listeners.
 */
package com.cybezo.file.transfer.holder

import android.content.Context
import android.view.View
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.file.R
import com.cybezo.model.transfer.NewOfflineRecord
import com.cybezo.model.transfer.OfflineState
import com.cybezo.net.NetworkException

class OfflineRecordHolder(context: Context, view: View) : BaseTransportHolder(context, view)   {

    /**
     * A state matching none of these checks leaves the previous binding's icon, ring and text on
     * this recycled holder; only the name and clickability change.
     */
    fun bind(record: NewOfflineRecord) {
        nameText.text = record.fileItem.name
        setViewClickable(OfflineState.isFailed(record.state))
        if (OfflineState.isWaiting(record.state)) {
            showWaiting(record)
        } else if (OfflineState.isReady(record.state)) {
            showReady(record)
        } else if (OfflineState.isExecuting(record.state)) {
            showExecuting(record)
        } else if (OfflineState.isFailed(record.state)) {
            showFailed(record)
        } else if (OfflineState.isPaused(record.state)) {
            showPaused(record)
        } else if (OfflineState.isWaitingForNet(record.state)) {
            showWaitingForNet(record)
        }
    }

    private fun showWaiting(record: NewOfflineRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.setFinishedStrokeColor(grayColor)
        stateText.setCompoundDrawables(null, null, null, null)
        stateText.setTextColor(normalColor)
        // An unknown total or no bytes yet both give an empty ring instead of dividing.
        if (record.total > 0) {
            if (record.current > 0) {
                // For example, 500 of 1000 bytes gives 500*90/1000 = 45.
                progressView.progress = (record.current * 90 / record.total).toInt()
            } else {
                progressView.progress = 0
            }
        } else {
            progressView.progress = 0
        }

        stateText.setTextColor(normalColor)
        stateText.setText(R.string.waiting_for_offline)
    }


    private fun showReady(record: NewOfflineRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.setFinishedStrokeColor(pausedColor)
        stateText.setCompoundDrawables(null, null, null, null)
        stateText.setTextColor(normalColor)
        if (record.total > 0) {
            if (record.current > 0) {
                progressView.progress = (record.current * 90 / record.total).toInt()
            } else {
                progressView.progress = 0
            }
        } else {
            progressView.progress = 0
        }

        stateText.setTextColor(normalColor)
        stateText.setText(R.string.ready_for_offline)
    }


    /**
     * Any executing state other than download_update and encrypt_update changes only the icon,
     * colours and drawables, leaving the progress and text as they were.
     */
    private fun showExecuting(record: NewOfflineRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        stateText.setTextColor(normalColor)
        stateText.setCompoundDrawables(null, null, null, null)
        progressView.setFinishedStrokeColor(pausedColor)
        // Downloading fills the first 90% of the ring, encrypting the last 10%
        if (OfflineState.download_update === record.state) {
            if (record.total > 0) {
                progressView.progress = (record.current * 90 / record.total).toInt()
            }
            stateText.text = "${SystemHelper.formatFileSize(record.current)}/${SystemHelper.formatFileSize(record.total)}"
        } else if (OfflineState.encrypt_update === record.state) {
            if (record.total > 0) {
                // The formula treats encrypted as a value out of 100, so 40 gives 40*10/100 + 90 =
                // 94. The text still shows downloaded bytes.
                progressView.progress = (record.encrypted * 10 / 100 + 90)
            }
            stateText.text = "${SystemHelper.formatFileSize(record.current)}/${SystemHelper.formatFileSize(record.total)}"
        }
    }

    private fun showFailed(record: NewOfflineRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_refresh)
        progressView.progress = 0
        cautionDrawable.setBounds(0, 0, cautionDrawable.minimumWidth, cautionDrawable.minimumHeight)
        stateText.setCompoundDrawables(cautionDrawable, null, null, null)
        // Only a NetworkException of type too_large gets its own message. Every other failure,
        // including a null exception, shows the generic retry text.
        if (record.exception != null && record.exception is NetworkException) {
            val exception = record.exception as NetworkException
            if (NetworkException.NetExcep.too_large === exception.exceptionType) {
                stateText.setText(R.string.too_large_to_offline)
            } else {
                stateText.setText(R.string.offline_fail_and_retry)
            }
        } else {
            stateText.setText(R.string.offline_fail_and_retry)
        }
        stateText.setTextColor(failedColor)
    }


    private fun showPaused(record: NewOfflineRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_download)
        progressView.setFinishedStrokeColor(grayColor)
        stateText.setCompoundDrawables(null, null, null, null)
        // This uses the same 90 scale as downloading, so a paused ring matches where the download
        // step stopped.
        if (record.current > 0) {
            if (record.current > 0) {
                progressView.progress = (record.current * 90 / record.total).toInt()
            } else {
                progressView.progress = 0
            }
        } else {
            progressView.progress = 0
        }
        stateText.setTextColor(normalColor)
        stateText.text = context.getString(R.string.has_paused)
    }


    private fun showWaitingForNet(record: NewOfflineRecord) {
        stateIcon.setImageResource(R.drawable.vc_transport_suspend)
        progressView.setFinishedStrokeColor(grayColor)
        stateText.setCompoundDrawables(null, null, null, null)
        if (record.current > 0) {
            if (record.current > 0) {
                progressView.progress = (record.current * 90 / record.total).toInt()
            } else {
                progressView.progress = 0
            }
        } else {
            progressView.progress = 0
        }

        stateText.setTextColor(normalColor)
        stateText.text = context.getString(R.string.wait_for_net)
    }

}
