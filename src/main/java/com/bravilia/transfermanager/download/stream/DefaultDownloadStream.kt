/*
 * Picks the file sink for a task: a plain buffered file stream for a fresh download, or, for a
 * resume, a buffered random-access stream moved to downloadedBytes, which needs the partial file
 * to exist. The opened stream is kept so that closeStream can close it.
 */
package com.bravilia.transfermanager.download.stream

import com.bravilia.transfermanager.download.task.IDownloadTask
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream

class DefaultDownloadStream(task: IDownloadTask) : IDownloadStream(task) {

    private var output: OutputStream? = null

    override fun openStream(path: String): OutputStream {
        val stream: OutputStream = if (task.downloadedBytes > 0) {
            val randomFile = File(path)
            if (!randomFile.exists()) {
                throw FileNotFoundException("if you want to access file by offset(${task.downloadedBytes})" +
                        ", please make sure there is a file at $path")
            }
            BufferedOutputStream(RandomFileOutputStream(File(path)).apply {
                seek(task.downloadedBytes)
            })
        } else {
            BufferedOutputStream(FileOutputStream(path))
        }
        output = stream
        return stream
    }

    override fun closeStream() {
        // output stays set after closing, so a second call closes the same stream again.
        output?.close()
    }
}
