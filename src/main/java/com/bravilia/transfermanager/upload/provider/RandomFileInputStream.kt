/*
 * An InputStream over a read-only RandomAccessFile, so reading can start at any offset set with
 * seek. Only the single-byte read is overridden, so bulk reads fall back to InputStream's
 * byte-by-byte default.
 */
package com.bravilia.transfermanager.upload.provider

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile

internal class RandomFileInputStream(file: File) : InputStream() {
    private val randomAccessFile: RandomAccessFile

    init {
        // Existence is checked first so a missing file gives this message instead of the one
        // RandomAccessFile would raise.
        if (!file.exists()) throw FileNotFoundException("if you want to access file by offset, please make sure there is a file at ${file.absolutePath}")
        randomAccessFile = RandomAccessFile(file, "r")
    }

    @Throws(IOException::class)
    override fun read(): Int {
        return randomAccessFile.read()
    }

    @Throws(IOException::class)
    fun seek(pos: Long) {
        randomAccessFile.seek(pos)
    }

    @Throws(IOException::class)
    override fun close() {
        randomAccessFile.close()
    }
}
