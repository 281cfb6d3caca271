/*
 * Holds one snapshot of an upload's progress, built only through the two factories because the
 * constructor is private. create sets any state code, while createWithResult always sets
 * STATE_FINISHED and attaches the response text, which the handler parses into a file item.
 */
package com.cybezo.process.collection.upload

class CollectionTaskState private constructor() {

    var url: String? = null
    var current: Long = 0
    var total: Long = 0
    var finished: Boolean = false
    /**
     * Volatile, so a state written on one thread is seen by reads on another.
     */
    @Volatile
    var state: Int = 0
    var result: String? = null

    companion object {
        const val STATE_NONE = 0
        const val STATE_UPDATE = 1
        const val STATE_PROGRESS = 2
        const val STATE_FINISHED = 3

        fun create(url: String, current: Long, total: Long, finished: Boolean, state: Int): CollectionTaskState {
            val taskState = CollectionTaskState()
            taskState.url = url
            taskState.current = current
            taskState.total = total
            taskState.finished = finished
            taskState.state = state
            return taskState
        }

        fun createWithResult(url: String, current: Long, total: Long, finished: Boolean, result: String): CollectionTaskState {
            val taskState = CollectionTaskState()
            taskState.url = url
            taskState.current = current
            taskState.total = total
            taskState.finished = finished
            taskState.state = STATE_FINISHED
            taskState.result = result
            return taskState
        }
    }
}
