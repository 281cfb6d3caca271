/*
 * Maps a URL to an int through the hashCode of its MD5 hex; hashUrl returns the same value without
 * needing an instance.
 */
package com.bravilia.transfermanager.id

internal class UrlIdGenerator(private val url: String) : IdGenerator {

    override val id: Int
        get() = IdGenerator.md5(url).hashCode()

    companion object {
        fun hashUrl(url: String): Int {
            return IdGenerator.md5(url).hashCode()
        }
    }
}
