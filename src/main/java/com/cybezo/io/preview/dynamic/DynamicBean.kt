/*
 * One category entry from the preview JSON: its extension list and enabled flag.
 */
package com.cybezo.io.preview.dynamic

data class DynamicBean(val support_extensions: List<String>?,val is_enable:Boolean)
