/*
 * Maps a download state that passed the filter into the encryption stream for the file at
 * targetPath. The incoming state is not read. It only marks the point at which encryption starts.
 */
package com.cybezo.io.offline.handler

import com.cybezo.io.encryption.EncryptionBullet
import com.cybezo.io.offline.rx.TaskState
import com.cybezo.model.item.FileItem
import io.reactivex.Observable
import io.reactivex.functions.Function

class EncryptionMapper<T, R>(private val handler: FromOfflineHandler,
                             private val targetPath: String,
                             private val item: FileItem) : Function<TaskState, Observable<EncryptionBullet>> {
    override fun apply(it: TaskState): Observable<EncryptionBullet> {
        return encrypt(it)
    }

    fun encrypt(it: TaskState): Observable<EncryptionBullet> {
        // Uses the handler's own RxEncryption, so the handler's pause or cancel releases this
        // stream.
        val encryption = FromOfflineHandler.getEncryption(handler)
        return encryption.encryptFile(targetPath, item.file_version_key)
    }
}
