/*
 * Declares the routing provider for browsing space files, looked up by its route path; each method
 * takes the fragment stack context to navigate in, plus the folder, department, collaboration
 * config or space location to show, and nine of the eleven methods take an addPage flag.
 */
package com.cybezo.service.file

import android.os.Bundle
import com.alibaba.android.arouter.facade.template.IProvider
import com.cybezo.base.fragmentstack.FragmentStackContext
import com.cybezo.model.DataTypes
import com.cybezo.model.department.Department
import com.cybezo.model.item.FolderItem
import com.cybezo.model.space.SpaceLocation

/**空间文件浏览路由
 */
interface IFileRouterService : IProvider {
    companion object {
        const val PATH = "/file/service/FileRouterService"
    }

    fun gotoFileHome(fragmentStackContext: FragmentStackContext, addPage: Boolean)
    fun gotoFileHomeWithBundle(fragmentStackContext: FragmentStackContext, addPage: Boolean, bundle: Bundle?)
    /**
     * Default expressions run on each call, so every omitted bundle is a new empty Bundle;
     * implementations inherit these defaults and cannot redeclare them.
     */
    fun gotoFolderDetail(fragmentStackContext: FragmentStackContext, folder: FolderItem, itemPath: String? = "", bundle: Bundle = Bundle(), addPage: Boolean = true)
    /**
     * parentId defaults to -1 when the caller omits it.
     */
    fun gotoNoPermissionFolder(fragmentStackContext: FragmentStackContext, item: FolderItem, parentId: Long = -1)
    fun gotoDepartment(fragmentStackContext: FragmentStackContext, department: Department, addPage: Boolean)
    fun gotoTrash(fragmentStackContext: FragmentStackContext, addPage: Boolean)
    fun gotoStarred(fragmentStackContext: FragmentStackContext, addPage: Boolean)
    fun gotoOffline(fragmentStackContext: FragmentStackContext, addPage: Boolean)
    fun gotoRecents(fragmentStackContext: FragmentStackContext, addPage: Boolean)
    fun gotoExternalCollabFolder(fragmentStackContext: FragmentStackContext, externalCollabConfig: DataTypes.ExternalCoactor, bundle: Bundle = Bundle(), addPage: Boolean = true)
    fun gotoDirector(fragmentStackContext: FragmentStackContext, spaceLocation: SpaceLocation, bundle: Bundle = Bundle())
}
