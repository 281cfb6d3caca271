/*
 * Sends one file as a multipart/form-data request body over a URLConnection. The constructor
 * configures the connection, builds the part header and closing boundary around a shared random
 * boundary, and declares the exact body length. upload then writes the header, copies the
 * provider's stream in chunks and adds the footer, unless a pause or cancel flag was set. The
 * flags are volatile, so cancel and pause can be called from another thread while upload runs.
 * After upload, getResponseCode2 and readResponse read the server's answer, and close releases the
 * file stream and disconnects.
 */
package com.bravilia.transfermanager.upload.processor

import android.os.Build
import com.cybezo.net.base.BaseHttpCall
import com.bravilia.transfermanager.upload.provider.IFileProvider
import com.bravilia.transfermanager.upload.task.IUploadTask
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.UUID

internal class HttpUrlUploadProcessor(task: IUploadTask, fileProvider: IFileProvider) : IUploadProcessor(task, fileProvider) {
    companion object {
        private const val CRLF = "\r\n"
        private const val TWO_HYPHENS = "--"
        /**
         * Generated once in the companion, so every processor in the process uses the same
         * boundary.
         */
        private val BOUNDARY = UUID.randomUUID().toString()
        private const val BUFFER_SIZE = 1024
    }

    private val connection: URLConnection = URL(task.url).openConnection()
    private var outputStream: OutputStream? = null
    private var inputStream: InputStream? = null
    @Volatile
    private var cancelled = false
    @Volatile
    private var paused = false

    private val headerBytes: ByteArray
    private val footerBytes: ByteArray

    init {
        connection.run {
            doInput = true
            doOutput = true
            useCaches = false
            setRequestProperty("Connection", "Keep-Alive")
            setRequestProperty("Charset", "UTF-8")
            setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY)
        }
        
        var header = StringBuffer()
        header.append(TWO_HYPHENS + BOUNDARY + CRLF)
        header.append("Content-Disposition: form-data; name=\"${task.fieldName}\";filename=\"${task.fileName}\"" + CRLF)
        header.append("Content-Type: ${task.contentType}$CRLF")
        header.append(CRLF)
        // Kotlin's toByteArray encodes in UTF-8, so the size used for the declared length matches
        // the bytes actually written.
        headerBytes = header.toString().toByteArray()
    
        header = StringBuffer()
        header.append(CRLF)
        header.append(TWO_HYPHENS)
        header.append(BOUNDARY)
        header.append(TWO_HYPHENS)
        header.append(CRLF)
        footerBytes = header.toString().toByteArray()

        if (connection is HttpURLConnection) {
            // the long overload of setFixedLengthStreamingMode is only available from API 19
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The declared length must equal the bytes written: for example, a 150-byte
                // header, a 1000-byte remaining file and a 44-byte footer give 1194. getLength of
                // a resuming provider returns only the remaining bytes, so the total stays
                // consistent with what is streamed.
                connection.setFixedLengthStreamingMode(headerBytes.size + fileProvider.getLength() + footerBytes.size)
            } else {
                // The int overload needs the total narrowed with toInt.
                connection.setFixedLengthStreamingMode((headerBytes.size + fileProvider.getLength() + footerBytes.size).toInt())
            }
        }
    }

    override fun addRequestProperty(name: String, value: String) {
        connection.addRequestProperty(name, value)
    }

    @Throws(Exception::class)
    override fun upload(url: String) {
        connection.connect()

        outputStream = connection.outputStream
        outputStream!!.write(headerBytes, 0, headerBytes.size)

        inputStream = fileProvider.openStream()

        // Counting starts from the task's stored progress, so a resumed upload reports the total
        // sent so far. Updating task.uploadedBytes after each chunk is what a later
        // RandomFileProvider.openStream seeks to.
        var uploadedBytes = task.uploadedBytes
        val bytes = ByteArray(BUFFER_SIZE)
        var bytesRead = inputStream!!.read(bytes, 0, bytes.size)
        // The flags are checked only between chunks of up to 1024 bytes, so a pause or cancel
        // takes effect after the current chunk is written.
        while (bytesRead != -1 && !cancelled && !paused) {
            outputStream!!.write(bytes, 0, bytesRead)
            uploadedBytes += bytesRead.toLong()
            task.uploadedBytes = uploadedBytes
            bytesRead = inputStream!!.read(bytes, 0, bytes.size)
        }
        
        // On pause or cancel the data is flushed without the closing boundary, so the multipart
        // body is left unterminated.
        if (paused) {
            // pause
            outputStream!!.flush()
        } else if (cancelled) {
            // cancel
            outputStream!!.flush()
        } else {
            outputStream!!.write(footerBytes, 0, footerBytes.size)
            outputStream!!.flush()
        }
    }

    @Throws(IOException::class)
    override fun getResponseCode2(): Int {
        // Returns -1 when the connection is not HTTP.
        return if (connection is HttpURLConnection) connection.responseCode else -1
    }

    @Throws(Exception::class)
    override fun readResponse(): String {
        val code = getResponseCode2()
        // Any code of 300 or above becomes an exception. errorStream can be null, in which case
        // parseError receives null instead of a body.
        if (code >= 300) {
            // the server's error answer (its error code and message), as the app's other requests report it
            throw BaseHttpCall.parseError(code, (connection as HttpURLConnection).errorStream?.bufferedReader()?.use { it.readText() })
        }
        val sb = StringBuffer()
        // Only a 200 body is read; other 2xx codes return an empty string.
        if (code == HttpURLConnection.HTTP_OK) {
            var inputStream: InputStream? = null
            var inputStreamReader: InputStreamReader? = null
            var reader: BufferedReader? = null
            try {
                inputStream = connection.inputStream
                inputStreamReader = InputStreamReader(inputStream)
                reader = BufferedReader(inputStreamReader)
                reader
                        .forEachLine {
                            // Each line gets a trailing "\n", so CRLF line endings in the body
                            // come back as LF.
                            sb.append(it).append("\n")
                        }
            } finally {
                inputStream?.close()
                inputStreamReader?.close()
                reader?.close()
            }
        }
        return sb.toString()
    }

    override fun cancel() {
        cancelled = true
    }

    override fun pause() {
        paused = true
    }

    override fun close() {
        inputStream?.close()
        (connection as HttpURLConnection).disconnect()
    }
}
