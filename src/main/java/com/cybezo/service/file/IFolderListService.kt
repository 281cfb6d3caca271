/*
 * Declares the folder-list provider that opens a space location's folder browser from a Context;
 * folderId is a nullable String for the simple browser but a Long defaulting to -1 for the
 * no-permission one.
 */
package com.cybezo.service.file

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.cybezo.model.space.SpaceLocation

interface IFolderListService : IProvider {
    companion object {
        const val PATH = "/folderlist/service/FolderListService"
    }

    fun gotoSimpleFolderBrowser(context: Context, spaceLocation: SpaceLocation, folderId: String? = "")
    fun gotoNoPermissionFolderBrowser(context: Context, spaceLocation: SpaceLocation, folderId: Long = -1)
}
