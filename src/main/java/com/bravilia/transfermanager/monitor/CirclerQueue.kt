/*
 * Fixed-size ring buffer that keeps the last size values added and returns them newest first. Both
 * add and snapshot lock the instance, so a snapshot never sees head moving mid-walk.
 */
package com.bravilia.transfermanager.monitor

class CirclerQueue<E>(private val size: Int, val defaultValue: E) {

    /**
     * Prefilling with defaultValue means a snapshot always has exactly size entries, even before
     * that many adds.
     */
    private val buffer: Array<Any> = Array(size) { defaultValue as Any }
    private var head = 0

    @Synchronized
    fun add(o: E) {
        buffer[head] = o as Any
        advance()
    }

    @Synchronized
    fun snapshot(): List<E> {
        val copy = buffer.copyOf(size)
        val snapshot = ArrayList<E>()
        var pos = head
        do {
            @Suppress("UNCHECKED_CAST")
            snapshot.add(copy[pos] as E)
            // The walk starts at head, which is the oldest slot. For example, with size 3 after
            // adding a and b, head is 2, so the walk gives default, a, b, and the reversed result
            // is b, a, default.
            pos = if (pos >= size - 1) 0 else pos + 1
        } while (pos != head)
        return snapshot.reversed()
    }

    private fun advance() {
        head = if (head >= size - 1) 0 else head + 1
    }
}
