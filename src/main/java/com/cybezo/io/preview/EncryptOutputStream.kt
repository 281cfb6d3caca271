/*
 * Supplies the download manager with an output stream that encrypts the task's bytes with the
 * given password through ConcealUtils.
 */
package com.cybezo.io.preview

import com.cybezo.model.conceal.ConcealUtils
import com.bravilia.transfermanager.download.stream.IDownloadStream
import com.bravilia.transfermanager.download.task.IDownloadTask
import java.io.IOException
import java.io.OutputStream

/**
 * 加密输出流
 */
class EncryptOutputStream(private val password: String, task: IDownloadTask) : IDownloadStream(task) {
    private var outputStream: OutputStream? = null

    @Throws(Exception::class)
    override fun openStream(path: String): OutputStream {
        // The stream is kept in the field so that closeStream closes the same stream the manager
        // wrote to; any exception from ConcealUtils reaches the caller.
        outputStream = ConcealUtils.getEncryptStream(path, password)
        return outputStream!!
    }

    @Throws(IOException::class)
    override fun closeStream() {
        // Closed once: a second close would write the cipher's end again.
        outputStream?.close()
        outputStream = null
    }
}
