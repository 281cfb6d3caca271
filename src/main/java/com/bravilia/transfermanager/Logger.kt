package com.bravilia.transfermanager

import android.util.Log

/**
 * The engine's log. Debug and info lines are written only while [enabled] is set (a manager
 * built with debug(true) sets it); warnings are always written.
 */
object Logger {

    @Volatile
    @JvmStatic
    var enabled: Boolean = false

    @JvmStatic
    @JvmOverloads
    fun debug(tag: String, message: String, throwable: Throwable? = null) {
        if (!enabled) return
        if (throwable == null) Log.d(tag, message) else Log.d(tag, message, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun info(tag: String, message: String, throwable: Throwable? = null) {
        if (!enabled) return
        if (throwable == null) Log.i(tag, message) else Log.i(tag, message, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String, message: String, throwable: Throwable? = null) {
        if (throwable == null) Log.w(tag, message) else Log.w(tag, message, throwable)
    }
}
