package com.cybezo.process.collection.upload

import com.bravilia.transfermanager.id.IdGenerator

/**
 * The key is "path#folderId"; generateId builds the same key as a() without needing an instance.
 */
class CollectionUploadIdGenerator(private val path: String, private val folderId: Long) : IdGenerator {
    override fun a(): Int {
        return IdGenerator.b.a("$path#$folderId").hashCode()
    }

    companion object {
        fun generateId(path: String, folderId: Long): Int {
            return IdGenerator.b.a("$path#$folderId").hashCode()
        }
    }
}
