/*
 * Computes an upload id as the String hashCode of IdGenerator.md5 applied to path and folder id
 * joined by '#', for example "/a#5".
 */
package com.cybezo.io.upload

import com.bravilia.transfermanager.id.IdGenerator

class UploadIdGenerator constructor(private val path: String, private val folderId: Long) : IdGenerator {
    override val id: Int
        get() = idFor(path, folderId)

    companion object {
        fun idFor(path: String, folderId: Long): Int {
            return IdGenerator.md5("$path#$folderId").hashCode()
        }

    }
}
