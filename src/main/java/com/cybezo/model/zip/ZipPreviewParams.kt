/*
 * Bundles a file item, an optional version, a review id and an optional first zip listing as one
 * Serializable value.
 */
package com.cybezo.model.zip

import com.cybezo.model.DataTypes
import com.cybezo.model.item.FileItem

import java.io.Serializable

class ZipPreviewParams(
        val item: FileItem,
        val fileVersion: DataTypes.FileVersion?,
        val reviewId: Long, val firstResponse: DataTypes.ZipFileListResponse?) : Serializable
