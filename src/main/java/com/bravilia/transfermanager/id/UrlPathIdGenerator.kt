/*
 * Maps a URL and a file path to an int by hashing the MD5 hex of both joined with '#'; hashUrlPath
 * gives the same value statically.
 */
package com.bravilia.transfermanager.id

internal class UrlPathIdGenerator(
    private val url: String,
    private val absolutePath: String
) : IdGenerator {

    override val id: Int
        get() = IdGenerator.md5("$url#$absolutePath").hashCode()

    companion object {
        fun hashUrlPath(url: String, absolutePath: String): Int {
            return IdGenerator.md5("$url#$absolutePath").hashCode()
        }
    }
}
