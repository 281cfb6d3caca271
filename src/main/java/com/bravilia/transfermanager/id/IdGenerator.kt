/*
 * Defines an integer id contract and a shared helper that turns a string into the lowercase hex
 * form of its MD5 digest, which the URL-based generators then fold into an int.
 */
package com.bravilia.transfermanager.id

import android.annotation.SuppressLint
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

interface IdGenerator {
    val id: Int

    companion object {
        @SuppressLint("GetInstance")
        fun md5(string: String): String {
            val hash: ByteArray
            try {
                val digest = MessageDigest.getInstance("MD5")
                hash = digest.digest(string.toByteArray(Charset.forName("UTF-8")))
            } catch (e: NoSuchAlgorithmException) {
                // The checked lookup failures are rethrown unchecked, so callers of md5 need not
                // handle them.
                throw RuntimeException("Huh, MD5 should be supported?", e)
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException("Huh, UTF-8 should be supported?", e)
            }
            val hex = StringBuilder(hash.size * 2)
            for (b in hash) {
                // Masking maps signed bytes to 0..255, so a byte of -1 becomes 255 instead of a
                // negative number.
                val byteVal: Int = b.toInt() and 0xFF
                // Pads values below 16 so every byte gives exactly two characters, e.g. 10 becomes
                // "0a", and a 16-byte digest yields 32 characters.
                if (byteVal < 0x10) {
                    hex.append("0")
                }
                hex.append(Integer.toHexString(byteVal))
            }
            return hex.toString()
        }
    }
}
