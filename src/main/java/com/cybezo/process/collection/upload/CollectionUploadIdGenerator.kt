package com.cybezo.process.collection.upload

import com.bravilia.transfermanager.id.IdGenerator

/**
 * The key is "path#folderId"; generateId builds the same key as id without needing an instance.
 */
class CollectionUploadIdGenerator(private val path: String, private val folderId: Long) : IdGenerator {
    override val id: Int
        get() = IdGenerator.md5("$path#$folderId").hashCode()

    companion object {
        fun generateId(path: String, folderId: Long): Int {
            return IdGenerator.md5("$path#$folderId").hashCode()
        }
    }
}
