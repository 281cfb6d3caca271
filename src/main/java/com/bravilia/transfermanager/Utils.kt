/*
 * File-system and HTTP helpers: free external storage, deletion by rename then recursive removal,
 * move by rename, file creation with its directories, and a Range header builder.
 */
package com.bravilia.transfermanager

import android.os.Build
import android.os.Environment
import android.os.StatFs
import java.io.File

object Utils {

    fun getAvailableStorageSize(): Long {
        val path = Environment.getExternalStorageDirectory().path
        val stat = StatFs(path)
        val size: Long
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            size = stat.blockSizeLong * stat.availableBlocksLong
        } else {
            // Calling toLong before multiplying keeps the block product in Long and avoids Int
            // overflow on large volumes.
            size = stat.blockSize.toLong() * stat.availableBlocks
        }
        return size
    }

    fun deleteFile(file: File) {
        if (!file.exists()) {
            return
        }
        // Renaming to the path plus the current millis frees the original path at once; if the
        // rename fails, nothing is deleted.
        val rename = File(file.absolutePath + System.currentTimeMillis())
        if (file.renameTo(rename)) {
            deleteRecursive(rename)
        }
    }

    private fun deleteRecursive(file: File) {
        when {
            file.isFile -> file.delete()
            file.isDirectory -> {
                val children = file.listFiles() ?: arrayOf<File>()
                if (children.isNotEmpty()) {
                    for (child in children) {
                        deleteRecursive(child)
                    }
                }
                // Children go first because a directory must be empty for delete to succeed.
                file.delete()
            }
        };
    }

    fun moveFile(origin: String, dest: String): Boolean {
        try {
            val originFile = File(origin)
            val destFile = File(dest)
            // Never overwrites: returns false when the origin is missing, the destination exists,
            // or an exception is thrown.
            if (originFile.exists() && !destFile.exists()) {
                return originFile.renameTo(destFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun createFileWithParents(file: File) {
        val dir = file.parentFile
        if (!dir.exists()) {
            dir.mkdirs()
        }
        if (!file.exists()) {
            file.createNewFile()
        }
    }

    fun createRangeHeader(rangeStart: Long, rangeEnd: Long = -1): Pair<String, String> {
        // For example, (100, 199) gives bytes=100-199, while (100) or an end not above the start
        // gives the open-ended bytes=100-.
        return if (rangeEnd > 0 && rangeEnd > rangeStart) Pair("Range", "bytes=$rangeStart-$rangeEnd")
        else Pair("Range", "bytes=$rangeStart-")
    }
}
