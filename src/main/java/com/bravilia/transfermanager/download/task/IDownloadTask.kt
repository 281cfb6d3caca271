package com.bravilia.transfermanager.download.task

import com.bravilia.transfermanager.download.DownloadListener

interface IDownloadTask {

    /**
     * @return a string represent the download url link
     */
    val url: String

    /**
     * A higher value sorts first in DownloadTask's ordering.
     */
    var priority: Int

    val listener: DownloadListener?

    fun setListener(listener: DownloadListener)

    val id: Int

    /**
     * Status codes: -1 initial, 1 connected, 2 downloading, 3 failed, 4 paused, 5 success.
     */
    val status: Int

    /**
     * @return a string represent the directory which you want to save the downloaded file
     */
    val directory: String

    /**
     * @return a string represent the file name you want
     */
    val fileName: String

    /**
     * @return a unsigned long represent the downloaded part of the file
     */
    val downloadedBytes : Long

    /**
     * @return a unsigned long represent the whole part of the file
     */
    val totalBytes : Long
}
