/*
 * Describes one backend environment, and models with the same api_url are equal whatever their
 * names.
 */
package com.cybezo.ext.env

class EnvModel(var name: String, var api_url: String, var production_id: String){
    /**
     * Keeps the url given at construction even if api_url changes later.
     */
    var originalApiUrl = api_url
    override fun equals(other: Any?): Boolean {
        return other is EnvModel && other.api_url == api_url
    }

    override fun hashCode(): Int {
        return api_url.hashCode()
    }
}
