/*
 * Supplies the whole file at task.filePath and ignores task.uploadedBytes. Both openStream and
 * getLength throw FileNotFoundException when the file is missing.
 */
package com.bravilia.transfermanager.upload.provider

import com.bravilia.transfermanager.upload.task.IUploadTask
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

class FileProvider(task: IUploadTask) : IFileProvider(task) {
    private var stream: InputStream? = null

    @Throws(FileNotFoundException::class)
    override fun openStream(): InputStream {
        val file = File(task.filePath)
        if (!file.exists()) {
            throw FileNotFoundException("ensure there is a file at ${file.absolutePath} before you upload it.")
        }
        val inputStream = FileInputStream(file)
        // Only the most recently opened stream is kept; if openStream is called again, close
        // releases just the latest one.
        stream = inputStream
        return inputStream
    }

    override fun getLength(): Long {
        val file = File(task.filePath)
        if (!file.exists()) {
            throw FileNotFoundException("ensure there is a file at ${file.absolutePath} before you upload it.")
        }
        // The full file size, matching what openStream yields from offset zero.
        return file.length()
    }

    override fun close() {
        stream?.close()
    }
}
