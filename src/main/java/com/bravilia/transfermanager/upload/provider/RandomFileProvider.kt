/*
 * Supplies only the part of the file at task.filePath that is not yet uploaded, starting at
 * task.uploadedBytes, through a buffered stream. The last opened stream is kept for close.
 */
package com.bravilia.transfermanager.upload.provider

import com.bravilia.transfermanager.upload.task.IUploadTask
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

class RandomFileProvider(task: IUploadTask) : IFileProvider(task) {
    private var stream: InputStream? = null

    @Throws(IOException::class)
    override fun openStream(): InputStream {
        val filePath = task.filePath
        val uploadedBytes = task.uploadedBytes
        val file = File(filePath)
        if (!file.exists()) {
            throw FileNotFoundException("ensure there is a file at ${file.absolutePath} before you upload it.")
        }

        val inputStream: InputStream
        // Example: for a 10000-byte file with 4000 bytes uploaded, the stream seeks to 4000 and
        // getLength returns 6000, so stream and declared length agree.
        if (uploadedBytes > 0) {
            RandomFileInputStream(file).run {
                seek(uploadedBytes)
                // Buffering batches the byte-by-byte reads of RandomFileInputStream.
                inputStream = BufferedInputStream(this)
            }
        } else {
            inputStream = BufferedInputStream(FileInputStream(file))
        }
        stream = inputStream
        return inputStream
    }

    /**
     * Unlike openStream, this does not check that the file exists; File.length() returns 0 for a
     * missing file.
     */
    override fun getLength(): Long {
        val file = File(task.filePath)
        val uploadedBytes = task.uploadedBytes
        val length: Long = if (uploadedBytes > 0) {
            file.length() - uploadedBytes
        } else {
            file.length()
        }
        return length
    }

    override fun close() {
        stream?.close()
    }
}
