/*
 * Keeps the preview configuration JSON in persistent storage and builds an in-memory index from
 * it: one map from category to file extensions and one from category to enabled flag. One monitor
 * serializes storage access. A read-write lock guards the maps, so lookups can run in parallel and
 * never see a half-rebuilt index.
 */
package com.cybezo.io.preview.dynamic

import android.text.TextUtils
import com.cybezo.model.AppDataCache
import com.cybezo.model.filecache.CybezoFileCache
import com.cybezo.model.json.JSON
import com.cybezo.storage.StorageProvider
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

object DynamicPreviewCache {
    private val SYNC_LOCK: Any = Any()
    private const val DATA_KEY: String = "DYNAMIC_DATA_KEY"
    private val CACHE_LOCK: ReentrantReadWriteLock = ReentrantReadWriteLock()
    private val categoryExtensions: MutableMap<String, List<String>> = HashMap()
    private val enableMap: MutableMap<String, Boolean> = HashMap()

    fun readJson(): String {
        synchronized(SYNC_LOCK) {
            return StorageProvider.get(DynamicPreviewManager.CACHE_NAME)
                    .getString(DATA_KEY, "")!!
        }
    }

    fun saveJson(json: String) {
        synchronized(SYNC_LOCK) {
            if (!TextUtils.isEmpty(json)) {
                StorageProvider.get(DynamicPreviewManager.CACHE_NAME).putString(DATA_KEY, json)
            }
        }
    }

    fun updateMemory(json: String) {
        CACHE_LOCK.write {
            // Both maps are emptied first, so an empty JSON leaves every category disabled and a
            // new JSON never keeps stale keys.
            categoryExtensions.clear()
            enableMap.clear()
            if (!TextUtils.isEmpty(json)) {
                val map: MutableMap<String, DynamicBean> = JSON.parseObject(json, object : TypeToken<Map<String, DynamicBean>>() {}.type)
                for ((key, value1) in map) {
                    // A null extension list is stored as an empty list, so lookups can iterate
                    // without null checks.
                    if (value1.support_extensions == null) {
                        categoryExtensions[key] = ArrayList()
                    } else {
                        categoryExtensions[key] = value1.support_extensions
                    }
                    enableMap[key] = value1.is_enable
                }
            }

            // WPS preview stays off for users who are not allowed to use it
            val userInfo = AppDataCache.getUserInfo()
            // This runs after parsing, so the user setting overrides whatever the JSON says for
            // the wps category.
            if (!userInfo.isWpsPreviewEnabled) {
                enableMap.remove("wps")
            }
        }
    }


    fun isEnabled(previewCategory: String): Boolean {
        return CACHE_LOCK.read {
            // Unknown categories count as disabled.
            if (enableMap.containsKey(previewCategory)) enableMap[previewCategory]!! else false
        }
    }

    fun findCategory(fileName: String): String =
            CACHE_LOCK.read {
                val suffix = CybezoFileCache.getFileSuffix(fileName)
                var category = ""
                // If a suffix appears under several categories, the last one visited in HashMap
                // order wins; with no match the result stays an empty string.
                for ((key, value) in categoryExtensions) {
                    if (value.contains(suffix)) {
                        category = key
                    }
                }
                category
            }


    fun getSupportExtensions(previewCategory: String): MutableList<String> =
        CACHE_LOCK.read {
                val list = categoryExtensions.get(previewCategory)
                // Returns a fresh copy, so callers can change it without touching the shared map.
                if (list == null) ArrayList() else java.util.ArrayList(list)
        }

}
