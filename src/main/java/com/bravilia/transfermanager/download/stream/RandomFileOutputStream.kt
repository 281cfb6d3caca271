/*
 * Adapts a RandomAccessFile, opened for reading and writing, to OutputStream so that writes can
 * start at any offset of a file that already exists. A missing file makes construction throw
 * FileNotFoundException. With sync set, each write forces the data to the device through the file
 * descriptor, while flush forces it whatever sync is.
 */
package com.bravilia.transfermanager.download.stream

import java.io.File
import java.io.FileDescriptor
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile

class RandomFileOutputStream @JvmOverloads constructor(file: File, private val sync: Boolean = false) : OutputStream() {

    private val randomFile = if (!file.exists()) {
        throw FileNotFoundException("if you want to access file by offset, please make sure " +
                "there is a file at ${file.absolutePath}")
    } else {
        RandomAccessFile(file, "rw")
    }

    @JvmOverloads
    constructor(fnm: String, sync: Boolean = false) : this(File(fnm), sync)

    /** get absolute file offset */

    @Throws(IOException::class)
    fun getPosition() = randomFile.filePointer

    /** get the current file size */

    /** set file size */

    @set:Throws(IOException::class)
    @get:Throws(IOException::class)
    var length: Long
        get() = randomFile.length()
        set(newLength) {
            // Shrinking drops the bytes past newLength and moves the file pointer back if it lay
            // beyond.
            randomFile.setLength(newLength)
        }

    @Throws(IOException::class)
    fun getFD(): FileDescriptor = randomFile.fd

    /** set absolute file offset */

    @Throws(IOException::class)
    fun seek(pos: Long) {
        // A position past the end is allowed, and the next write extends the file there.
        randomFile.seek(pos)
    }

    /**
     * file IO call
     * @param b int
     * @throws IOException
     */

    @Throws(IOException::class)
    override fun write(b: Int) {
        randomFile.write(b)
        if (sync) {
            randomFile.fd.sync()
        }
    }

    @Throws(IOException::class)
    override fun write(ba: ByteArray) {
        randomFile.write(ba)
        if (sync) {
            randomFile.fd.sync()
        }
    }

    @Throws(IOException::class)
    override fun write(ba: ByteArray, off: Int, len: Int) {
        randomFile.write(ba, off, len)
        if (sync) {
            flush()
        }
    }

    @Throws(IOException::class)
    override fun flush() {
        randomFile.fd.sync()
    }

    @Throws(IOException::class)
    override fun close() {
        // A BufferedOutputStream wrapping this stream flushes into it before this close runs.
        randomFile.close()
    }
}
