/*
 * Converts objects to JSON strings and back into a given class.
 */
package com.cybezo.storage.processor

interface IJsonProcessor {
    fun toJson(obj: Any): String
    fun <T> fromJson(json: String, clazz: Class<T>): T
}
