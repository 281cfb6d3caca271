/*
 * Sits between the download states and encryption. States 1 and 2 copy the sizes into the record
 * and report download progress. State 3 ends the download stage. A finished handler or any other
 * state value blocks the item and leaves the record unchanged.
 */
package com.cybezo.io.offline.handler

import com.cybezo.io.offline.OfflineUtils
import com.cybezo.io.offline.rx.TaskState
import com.cybezo.model.transfer.OfflineState
import io.reactivex.functions.Predicate

class TaskStatePredicate<T>(private val handler: FromOfflineHandler): Predicate<TaskState> {
    override fun test(it: TaskState): Boolean {
        // only state 3 lets the item through to the encryption step
        when (it.state) {
            1 -> {
                if (handler.isFinished()) return false
                handler.record.state = OfflineState.download_update
                handler.record.current = it.currentSize
                handler.record.total = it.totalSize
                // Only state 1 sets the save path, and it always reports with a false flag.
                handler.record.fileSaveIn = OfflineUtils.getCachePath(handler.record.fileItem, handler.record.kind)
                handler.listener.onDownloadProgress(handler.record, false)
            }
            2 -> {
                if (handler.isFinished()) return false
                handler.record.state = OfflineState.download_update
                handler.record.current = it.currentSize
                handler.record.total = it.totalSize
                // Passes on the task's own sync flag, which state 1 does not.
                handler.listener.onDownloadProgress(handler.record, it.isNeedSync)
            }
            3 -> {
                if (handler.isFinished()) return false
                // The state stays download_update until the first encryption event changes it.
                handler.record.state = OfflineState.download_update
                return true
            }
        }
        return false
    }
}
